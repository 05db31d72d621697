/*
 * Drives ProgramTransPanel.correctFiles, which takes two names (the installation name twice here)
 * and two vectors of input programs and output files matched by index. The first test builds two
 * programs with ProgramCorrectionServiceTest helpers, then checks that both outputs are corrected
 * and that a completion dialog is logged. The second test feeds a missing file and a program whose
 * only waypoint is relative. It checks that no output is written and that each call logs a failure
 * dialog.
 */
package com.ur.polyscope.calibration.programcorrection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.inject.Injector;
import com.ur.polyscope.calibration.HostFixture;
import com.ur.polyscope.calibration.MainCalibration;
import com.ur.polyscope.calibration.MainCalibrationImpl;
import com.ur.polyscope.calibration.ProgramCorrectionServiceTest;

import java.io.File;
import java.util.List;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import standin.ProgramFileFormat;
import standin.ThisRobot;

/** ProgramTransPanel.correctFiles corrects several program files into new files. */
public class CorrectFilesTest {
    private Injector injector;

    @Before
    public void setUp() throws Exception {
        // The stored key-pair file in the user's home is deleted so that pairs kept by another
        // test cannot affect the correction. clearLog after start leaves only this test's dialogs
        // in the log.
        new File(System.getProperty("user.home"), ".urcontrol/programCorrection.txt").delete();
        injector = HostFixture.start();
        HostFixture.clearLog();
    }

    @After
    public void tearDown() {
        HostFixture.stop(injector);
    }

    @Test
    public void correctsEachFileIntoItsNewFile() throws Exception {
        MainCalibrationImpl main = (MainCalibrationImpl) injector.getInstance(MainCalibration.class);
        ProgramCorrectionServiceTest.enableProgramCorrection(main);
        File first = ProgramCorrectionServiceTest.programWithKey(main, "files10a", "cell10f");
        File second = ProgramCorrectionServiceTest.programWithKey(main, "files10b", "cell10f");
        File firstOut = new File(first.getParentFile(), "files10a_out.urp");
        File secondOut = new File(first.getParentFile(), "files10b_out.urp");
        // Leftover outputs are removed so that assertCorrected can only pass on files written by
        // this call.
        firstOut.delete();
        secondOut.delete();

        main.getProgramTransPanel().correctFiles("cell10f", "cell10f", new Vector<>(List.of(first, second)),
                new Vector<>(List.of(firstOut, secondOut)));

        ProgramCorrectionServiceTest.assertCorrected(firstOut);
        ProgramCorrectionServiceTest.assertCorrected(secondOut);
        // The log is passed as the assertion message so that a failure shows every dialog logged.
        assertTrue(HostFixture.log(), HostFixture.log().contains("Dialog message: Program correction: Program correction done."));
    }

    @Test
    public void aFileThatFailsToLoadOrToCorrectIsReportedAndNotSaved() throws Exception {
        MainCalibrationImpl main = (MainCalibrationImpl) injector.getInstance(MainCalibration.class);
        ProgramCorrectionServiceTest.enableProgramCorrection(main);
        HostFixture.program("cell10g.installation", "name=cell10g\ntcp=0,0,0,0,0,0\n");
        File relative = HostFixture.program("relative10.urp", "name=relative10\ninstallation=cell10g.installation\n"
                + "serial=20180000010\n" + String.join("\n", ProgramFileFormat.kinematicsLines(ThisRobot.get().getKinematics()))
                + "\nwaypoint=above;relative;pose;0,0,0,0,0,0\n");
        File missing = new File(relative.getParentFile(), "missing10.urp");
        File relativeOut = new File(relative.getParentFile(), "relative10_out.urp");
        // Deleted first so that the assertFalse below means neither call wrote it; both calls name
        // the same output file.
        relativeOut.delete();

        ProgramTransPanel panel = main.getProgramTransPanel();
        panel.correctFiles("cell10g", "cell10g", new Vector<>(List.of(missing)), new Vector<>(List.of(relativeOut)));
        panel.correctFiles("cell10g", "cell10g", new Vector<>(List.of(relative)), new Vector<>(List.of(relativeOut)));

        assertFalse(relativeOut.exists());
        String failed = "Dialog message: Program correction: Program correction failed.";
        // Splitting with limit -1 keeps trailing empty parts, so two occurrences of the failure
        // message give three parts. One occurrence is for the missing file and one is for the
        // relative program.
        assertEquals(HostFixture.log(), 3, HostFixture.log().split(failed, -1).length);
    }
}
