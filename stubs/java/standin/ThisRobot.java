// Stand-in for the host program (PolyScope): the robot of this machine (serial number, kinematics, joint positions).
package standin;

import com.ur.monitor.model.JointPositionVector;
import com.ur.polyscope.installation.Installation;
import com.ur.polyscope.internaltcp.domain.TCPSettings;
import com.ur.polyscope.robot.configuration.kinematics.KinematicsCalibration;
import com.ur.polyscope.robot.configuration.robotidentification.RobotIdentification;
import com.ur.util.logging.Log;

import gui.installation.services.LookupServiceFacade;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

/** Read from &lt;settings&gt;/robot.properties (keys as in program files, plus serial and joints); defaults: a UR5e-like robot. */
public final class ThisRobot {
    /**
     * Nominal values with zero delta theta, used when robot.properties has none. A real robot
     * carries its own calibrated kinematics, which a fixed default like this does not reflect.
     */
    private static final KinematicsCalibration UR5E = new KinematicsCalibration(
            new double[] {0, -0.425, -0.3922, 0, 0, 0},
            new double[] {0.1625, 0, 0, 0.1333, 0.0997, 0.0996},
            new double[] {Math.PI / 2, 0, 0, Math.PI / 2, -Math.PI / 2, 0},
            new double[6],
            new int[] {101, 102, 103, 104, 105, 106});
    private static ThisRobot instance;

    private final RobotIdentification robotIdentification;
    private KinematicsCalibration kinematics;
    private JointPositionVector joints;

    private ThisRobot(Properties settings) {
        robotIdentification = new RobotIdentification(settings.getProperty("serial", "20205000001"));
        kinematics = ProgramFileFormat.kinematics(settings::getProperty, UR5E);
        String jointsText = settings.getProperty("joints");
        joints = new JointPositionVector(jointsText == null ? new double[] {0, -1.57, 1.57, -1.57, -1.57, 0}
                : ProgramFileFormat.doubles(jointsText, 6));
    }

    public static synchronized ThisRobot get() {
        if (instance == null) {
            Properties settings = new Properties();
            File file = new File(Host.settings(), "robot.properties");
            if (file.isFile()) {
                try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
                    settings.load(reader);
                } catch (IOException e) {
                    Log.error("Could not read " + file + ", using the default robot", e);
                }
            }
            instance = new ThisRobot(settings);
        }
        return instance;
    }

    public String getSerialNumber() {
        return robotIdentification.getSerialNumber().getSerialNumber();
    }

    public RobotIdentification getRobotIdentification() {
        return robotIdentification;
    }

    public synchronized KinematicsCalibration getKinematics() {
        return kinematics;
    }

    public synchronized void setKinematics(KinematicsCalibration kinematics) {
        this.kinematics = kinematics;
    }

    /** The robot's current joint angles (a copy). */
    public synchronized JointPositionVector getJointPositions() {
        return new JointPositionVector(joints);
    }

    /** Moves the robot to the given joint angles (the stand-in robot gets there at once). */
    public synchronized void moveTo(JointPositionVector target) {
        joints = new JointPositionVector(target);
        Log.info("Robot moved to " + joints);
    }

    /** The active TCP offset pose (x, y, z, rx, ry, rz) of the current installation. */
    public double[] getTcp() {
        Installation installation = LookupServiceFacade.get(Installation.class);
        return installation.getComponent(TCPSettings.class).getSelectedTCP_Old().getOffsetPose().asArray();
    }
}
