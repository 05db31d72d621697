/*
 * Checks the calibration screen's enter and leave handling, and when the screen starts and stops
 * the backend process. Each test shows MainCalibrationImpl through FlipManager, presses its
 * buttons, and reads which card its FlippablePanel shows. tearDown flips to an empty CardPanel, so
 * the screen is left before HostFixture.stop quits the backend.
 */
package com.ur.polyscope.calibration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.inject.Injector;
import com.ur.polyscope.calibration.dualrobot.DualRobotCalibMain;
import com.ur.swing.CardPanel;
import com.ur.swing.flippable.FlipManager;
import com.ur.swing.flippable.FlippablePanel;

import gui.polyscope.CalibrationModeService;
import gui.polyscope.CalibrationModeService.CalibrationMode;

import java.awt.Component;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class CalibrationScreenTest {
    private Injector injector;
    private MainCalibrationImpl main;
    private CalibrationModeService modeService;

    @Before
    public void setUp() throws Exception {
        CalibrationTreeContainer.setInstance(null);
        injector = HostFixture.start();
        main = (MainCalibrationImpl) injector.getInstance(MainCalibration.class);
        modeService = injector.getInstance(CalibrationModeService.class);
        HostFixture.run(() -> FlipManager.getInstance().show(main, null));
    }

    @After
    public void tearDown() throws Exception {
        // Leaving the screen first lets its leave handling run while the injector's objects are
        // still in place.
        HostFixture.run(() -> FlipManager.getInstance().show(new CardPanel(), null));
        HostFixture.stop(injector);
    }

    @Test
    public void enterSetsModeAndShowsNewCalibrationDualRobotRunsBackendLeaveClearsMode() throws Exception {
        // Captured once, so the last assertions can check that this same card was left along with
        // the screen.
        CardPanel newCalibration = shownCard();
        assertEquals(CalibrationMode.CALIBRATION_MODE, modeService.getMode());
        assertTrue(newCalibration instanceof NewCalibration);
        assertTrue(newCalibration.isEntered());

        // The button texts start with <html>, and press matches buttons by text prefix.
        HostFixture.press(main, "<html>Dual Robot Calibration");

        assertTrue(shownCard() instanceof DualRobotCalibMain);
        // Opening dual robot calibration connects the socket and starts the backend; waitFor polls
        // for up to ten seconds.
        assertTrue(HostFixture.waitFor(() -> main.getSocket().isConnected()));
        assertTrue(main.backendIsRunning());

        HostFixture.press(shownCard(), "Exit");

        // With nothing else using it, Exit stops the backend, and the test polls until it has
        // stopped.
        assertTrue(HostFixture.waitFor(() -> !main.backendIsRunning()));
        assertTrue(shownCard() instanceof NewCalibration);

        // Flipping away from the main screen clears the mode and leaves the inner card.
        HostFixture.run(() -> FlipManager.getInstance().show(new CardPanel(), null));

        assertEquals(CalibrationMode.NO_CALIBRATION_MODE, modeService.getMode());
        assertFalse(newCalibration.isEntered());
    }

    @Test
    public void leavingDualRobotKeepsBackendWhileProgramCorrectionNeedsIt() throws Exception {
        // Program correction is switched on first, so it is still using the backend when dual
        // robot calibration is exited.
        HostFixture.press(main, "<html>Program correction");
        assertTrue(HostFixture.waitFor(() -> main.getSocket().isConnected()));
        HostFixture.press(main, "<html>Dual Robot Calibration");
        HostFixture.press(shownCard(), "Exit");
        assertTrue(shownCard() instanceof NewCalibration);

        // The check comes only after 1.5 s, so a stop started by Exit would have had time to take
        // effect.
        Thread.sleep(1500);
        assertTrue(main.backendIsRunning());

        // Pressing the toggle again switches program correction off, and with no user left the
        // backend stops.
        HostFixture.press(main, "<html>Program correction");

        assertTrue(HostFixture.waitFor(() -> !main.backendIsRunning()));
    }

    private CardPanel shownCard() throws Exception {
        // Reads the current card on the Swing thread. Returns null if the main screen holds no
        // FlippablePanel.
        return HostFixture.get(() -> {
            for (Component component : main.getComponents()) {
                if (component instanceof FlippablePanel) {
                    return ((FlippablePanel) component).getCurrentCard();
                }
            }
            return null;
        });
    }
}
