// Stand-in for the host program (PolyScope): the kinematics calibration of the robot a program was made on.
package gui.program.calibration;

import com.ur.polyscope.program.ProgramComponent;
import com.ur.polyscope.robot.configuration.kinematics.KinematicsCalibration;

public class KinematicDataComponent implements ProgramComponent {
    private KinematicsCalibration kinematics;

    public KinematicsCalibration getKinematics() {
        return kinematics;
    }

    public void setKinematics(KinematicsCalibration kinematics) {
        this.kinematics = kinematics;
    }
}
