/*
 * Checks the program-correction toggle on the calibration screen. The menu action starts disabled,
 * and turning the toggle on enables it and starts a backend the socket connects to. After the
 * correction model is left with Exit, the new-calibration card shows. Turning the toggle off then
 * disables the action and stops the backend.
 */
package com.ur.polyscope.calibration.programcorrection;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.inject.Injector;
import com.ur.polyscope.calibration.CalibrationTreeContainer;
import com.ur.polyscope.calibration.HostFixture;
import com.ur.polyscope.calibration.MainCalibration;
import com.ur.polyscope.calibration.MainCalibrationImpl;
import com.ur.polyscope.calibration.NewCalibration;
import com.ur.swing.CardPanel;
import com.ur.swing.flippable.FlipManager;
import com.ur.view.action.ShowProgramCorrectionScreenAction;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ProgramCorrectionAccessTest {
    private Injector injector;

    @Before
    public void setUp() throws Exception {
        // The tree container singleton is cleared so that a model left by another test is not
        // shown.
        CalibrationTreeContainer.setInstance(null);
        injector = HostFixture.start();
    }

    @After
    public void tearDown() {
        HostFixture.stop(injector);
    }

    @Test
    public void toggleEnablesMenuActionAndStartsBackend() throws Exception {
        MainCalibrationImpl main = (MainCalibrationImpl) injector.getInstance(MainCalibration.class);
        ShowProgramCorrectionScreenAction menuAction = injector.getInstance(ShowProgramCorrectionScreenAction.class);
        HostFixture.run(() -> FlipManager.getInstance().show((CardPanel) main, null));
        assertFalse(menuAction.isEnabled());

        HostFixture.press(main, "<html>Program correction");

        assertTrue(menuAction.isEnabled());
        assertTrue(HostFixture.waitFor(() -> main.getSocket().isConnected()));
        assertTrue(main.backendIsRunning());

        // The first action opens the correction model. The second, with the model open, asks to
        // exit, and the dialog is answered with Exit.
        HostFixture.run(() -> menuAction.actionPerformed(null)); // the correction model, left with "Exit"
        HostFixture.run(() -> menuAction.actionPerformed(null));
        HostFixture.press(HostFixture.dialog("Exit Program Correction"), "Exit");
        assertFalse(injector.getInstance(ProgramTransPanel.class).isVisible()); // the new-calibration card instead
        assertTrue(((CardPanel) injector.getInstance(NewCalibration.class)).isVisible());
        HostFixture.press(main, "<html>Program correction");

        assertFalse(menuAction.isEnabled());
        // The backend is polled until it stops rather than checked once.
        assertTrue(HostFixture.waitFor(() -> !main.backendIsRunning()));
    }
}
