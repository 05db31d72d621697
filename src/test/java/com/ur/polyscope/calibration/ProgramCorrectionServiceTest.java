/*
 * Exercises the module's ProgramCorrectionService the way the host calls it when a program from
 * another robot is opened. The helpers switch program correction on and write a .urp whose serial
 * and kinematics checksums belong to another robot. They then store one key pair through the
 * socket, linking that robot's kinematics, serial, installation and joints to this robot's.
 * enableProgramCorrection is also used by CalibrationFileTest. Results are read from files and
 * from HostFixture.log, which setUp clears; the host's dialogs show up there as "Dialog ..."
 * lines.
 */
package com.ur.polyscope.calibration;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.inject.Injector;
import com.ur.polyscope.robot.configuration.kinematics.KinematicsCalibration;
import com.ur.polyscope.robot.configuration.robotidentification.RobotIdentification;
import com.ur.swing.CardPanel;
import com.ur.swing.flippable.FlipManager;
import com.ur.view.polyscope.program.ProgramCorrectionService;

import gui.program.ProgramRootNodeLoad;
import gui.program.calibration.KinematicDataComponent;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import standin.HostStart;
import standin.ProgramFileFormat;
import standin.ThisRobot;

/** The host asks the module's ProgramCorrectionService whether a program of another robot can be corrected. */
public class ProgramCorrectionServiceTest {
    /**
     * Serial of the robot the programs come from; a serial that differs only in its last digit
     * makes the service answer false.
     */
    private static final String OTHER_ROBOT = "20180000010";
    /**
     * Joint vectors in radians. KEY_Q1 differs from NEAR only by 0.02 in the first joint, so near
     * lies next to the key, while FAR lies well away from it.
     */
    private static final double[] NEAR = {0.1, -1.5, 1.5, -1.5, -1.5, 0.1};
    private static final double[] FAR = {2.5, -0.5, 0.5, -0.5, 1.0, 2.0};
    private static final double[] JOINTS = {0.3, -1.2, 1.2, -1.2, -1.2, 0.3};
    private static final double[] KEY_Q1 = {0.12, -1.5, 1.5, -1.5, -1.5, 0.1};
    private Injector injector;
    private MainCalibrationImpl main;

    @Before
    public void setUp() throws Exception {
        // Removed before the module starts, so each test begins without this file from an earlier
        // run.
        new File(System.getProperty("user.home"), ".urcontrol/programCorrection.txt").delete();
        injector = HostFixture.start();
        main = (MainCalibrationImpl) injector.getInstance(MainCalibration.class);
        HostFixture.clearLog();
    }

    @After
    public void tearDown() {
        HostFixture.stop(injector);
    }

    /** Switches program correction on with the toggle of the calibration screen, as a user storing key pairs has it. */
    public static void enableProgramCorrection(MainCalibrationImpl main) throws Exception {
        HostFixture.run(() -> FlipManager.getInstance().show((CardPanel) main, null));
        HostFixture.press(main, "<html>Program correction");
        // The socket connects some time after the toggle is pressed, so the helper polls for it.
        assertTrue(HostFixture.waitFor(() -> main.getSocket().isConnected()));
    }

    /** A program of the other robot at installation "place" (near, far and joint-angle waypoint), its key pair stored. */
    public static File programWithKey(MainCalibrationImpl main, String name, String place) throws Exception {
        HostFixture.program(place + ".installation", "name=" + place + "\ntcp=0,0,0,0,0,0\n");
        // The replace swaps this robot's checksum list for 201..206, so the file's kinematics read
        // as another robot's.
        File file = HostFixture.program(name + ".urp", "name=" + name + "\ninstallation=" + place + ".installation\n"
                + "serial=" + OTHER_ROBOT + "\n" + String.join("\n", ProgramFileFormat.kinematicsLines(ThisRobot.get().getKinematics()))
                .replace("101,102,103,104,105,106", "201,202,203,204,205,206")
                + "\nwaypoint=near;fixed;pose;" + ProgramFileFormat.join(NEAR)
                + "\nwaypoint=far;fixed;pose;" + ProgramFileFormat.join(FAR)
                + "\nwaypoint=joints;fixed;joints;" + ProgramFileFormat.join(JOINTS) + "\n");
        // q2 = KEY_Q1 plus 0.01 for each joint, for example 0.12 becomes 0.13; assertCorrected
        // expects near to move by this same offset.
        double[] q2 = KEY_Q1.clone();
        for (int i = 0; i < 6; i++) {
            q2[i] += 0.01;
        }
        // Arguments in order: the program's checksum, serial, installation and joints, then this
        // robot's checksum, identification, installation and q2, then a label and a six-value
        // vector.
        main.getSocket().sendPacketProgramTrans_AddKeyPair(kinematics(file).getMergedChecksumIfValid(),
                new RobotIdentification(OTHER_ROBOT), place, KEY_Q1, ThisRobot.get().getKinematics().getMergedChecksumIfValid(),
                ThisRobot.get().getRobotIdentification(), place, q2, name + ", near", new double[] {0, 0, 0.1, 0, 0, 0});
        main.getSocket().sendPacketProgramTrans_save();
        return file;
    }

    static KinematicsCalibration kinematics(File program) throws Exception {
        // Loads without the kinematics check, so a program from another robot can be read.
        return ProgramRootNodeLoad.loadWithOutKinematicCheck(program).getComponent(KinematicDataComponent.class).getKinematics();
    }

    /** Checks a corrected program: near moved by the key's offset, far and joint-angle waypoint unchanged. */
    public static void assertCorrected(File corrected) throws Exception {
        String text = Files.readString(corrected.toPath());
        double[] moved = NEAR.clone();
        for (int i = 0; i < 6; i++) {
            moved[i] += 0.01;
        }
        // The (?s) flag lets .* span lines, so only the values after near's prefix remain.
        String near = text.replaceAll("(?s).*waypoint=near;fixed;pose;([^\n]*).*", "$1");
        // Expects NEAR plus 0.01 on each joint, for example 0.1 becomes 0.11, within 1e-9.
        assertArrayEquals(moved, ProgramFileFormat.doubles(near, 6), 1e-9);
        assertTrue(text, text.contains("waypoint=far;fixed;pose;" + ProgramFileFormat.join(FAR)));
        assertTrue(text, text.contains("waypoint=joints;fixed;joints;" + ProgramFileFormat.join(JOINTS)));
        // The corrected file carries this robot's checksums, and its kinematics equal this
        // robot's.
        assertTrue(text, text.contains("kinematics.checksums=101,102,103,104,105,106"));
        assertEquals(ThisRobot.get().getKinematics(), kinematics(corrected));
    }

    @Test
    public void openProgramAsksAndOkCorrectsItWithProgramCorrectionSwitchedOff() throws Exception {
        enableProgramCorrection(main);
        File file = programWithKey(main, "job10", "cell10");
        // Correction is switched off again after the key is stored; the test then expects
        // correctProgram to work with the backend stopped.
        HostFixture.press(main, "<html>Program correction");
        assertTrue(HostFixture.waitFor(() -> !main.backendIsRunning()));

        HostStart.correctProgram(injector, file);
        JDialog question = HostFixture.dialog("Program correction");
        assertTrue(HostFixture.log(), HostFixture.log().contains("Apply the program correction to job10.urp?"));
        assertTrue(HostFixture.waitFor(() -> !main.backendIsRunning()));
        HostFixture.press(question, "OK");

        // Polls the log for up to ten seconds until the save message appears.
        assertTrue(HostFixture.log(), HostFixture.waitFor(() -> HostFixture.log().contains("Corrected program saved as")));
        assertCorrected(new File(file.getParentFile(), "job10_corrected.urp"));
        // far, which lies well away from the key, is reported as not corrected; the trailing
        // newline pins the name.
        assertTrue(HostFixture.log(), HostFixture.log().contains(
                "Dialog warning: Program correction: This waypoint was not corrected: far\n"));
        assertTrue(HostFixture.log(), HostFixture.log().contains("Dialog message: Program correction: Program correction done."));
    }

    @Test
    public void cancelLeavesTheProgramAsItIs() throws Exception {
        enableProgramCorrection(main);
        File file = programWithKey(main, "cancel10", "cell10c");

        HostStart.correctProgram(injector, file);
        HostFixture.press(HostFixture.dialog("Program correction"), "Cancel");

        // Cancel writes no _corrected file.
        assertFalse(new File(file.getParentFile(), "cancel10_corrected.urp").exists());
    }

    @Test
    public void notApplicableWhenChecksumSerialOrInstallationDiffer() throws Exception {
        enableProgramCorrection(main);
        File file = programWithKey(main, "rules10", "cell10r");
        ProgramCorrectionService service = injector.getInstance(ProgramCorrectionService.class);
        KinematicsCalibration kinematics = kinematics(file);
        RobotIdentification robot = new RobotIdentification(OTHER_ROBOT);

        // Applicable only when installation, checksums and serial all match the stored key;
        // changing any single one of them makes the answer false.
        assertTrue(service.isProgramCorrectionApplicable("cell10r", kinematics, robot));
        assertFalse(service.isProgramCorrectionApplicable("cell10r", ThisRobot.get().getKinematics(), robot));
        assertFalse(service.isProgramCorrectionApplicable("cell10r", kinematics, new RobotIdentification("20180000011")));
        assertFalse(service.isProgramCorrectionApplicable("other", kinematics, robot));
        // A program whose checksums equal this robot's is logged as not applicable, and no
        // confirmation dialog appears.
        HostStart.correctProgram(injector, HostFixture.program("same10.urp", Files.readString(file.toPath())
                .replace("201,202,203,204,205,206", "101,102,103,104,105,106")));
        assertTrue(HostFixture.log(), HostFixture.log().contains("same10.urp: false"));
        assertFalse(HostFixture.log(), HostFixture.log().contains("Dialog confirmation"));
    }

    @Test
    public void waitingForAKeyMapThatDoesNotComeEndsWhenInterrupted() throws Exception {
        // A listening socket that never replies, so the service waits for a key map that does not
        // come.
        try (ServerSocket silent = new ServerSocket()) {
            silent.setReuseAddress(true);
            silent.bind(new InetSocketAddress("127.0.0.1", 29998)); // in the backend's place, never answers
            ProgramCorrectionService service = injector.getInstance(ProgramCorrectionService.class);
            AtomicReference<Boolean> applicable = new AtomicReference<>();
            // Runs on its own daemon thread, so a call that hangs cannot keep the JVM alive.
            Thread caller = new Thread(() -> applicable.set(service.isProgramCorrectionApplicable("cell10",
                    ThisRobot.get().getKinematics(), new RobotIdentification(OTHER_ROBOT))));
            caller.setDaemon(true);
            caller.start();
            // The 3 s pause gives the call time to start waiting before it is interrupted.
            Thread.sleep(3000);

            caller.interrupt();
            caller.join(5000);
            assertFalse(caller.isAlive());
            // An interrupted wait answers FALSE; it does not leave null or throw.
            assertEquals(Boolean.FALSE, applicable.get());
        }
    }
}
