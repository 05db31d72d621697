/*
 * Shows FTCalibrationPanel through FlipManager and checks that its labels contain the checklist
 * heading, a valid calibration and today's date. Pressing "Set Calibration Position" must then
 * switch to an entered MoveTab, and both ok and cancel on that tab must bring FlipManager back to
 * the panel. Each test gets its own injector, stopped in tearDown.
 */
package com.ur.polyscope.calibration.forcetorque;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.google.inject.Injector;
import com.ur.move.MoveTab;
import com.ur.polyscope.calibration.HostFixture;
import com.ur.swing.flippable.FlipManager;

import java.awt.Component;
import java.awt.Container;
import java.time.LocalDate;

import javax.swing.JLabel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ForceTorqueScreenTest {
    private Injector injector;

    @Before
    public void setUp() throws Exception {
        injector = HostFixture.start();
    }

    @After
    public void tearDown() {
        HostFixture.stop(injector);
    }

    @Test
    public void showsChecklistAndStatusAndSetPositionGoesToMoveScreenAndBack() throws Exception {
        FTCalibrationPanel panel = injector.getInstance(FTCalibrationPanel.class);
        FlipManager flipManager = FlipManager.getInstance();
        HostFixture.run(() -> flipManager.show(panel, null));

        String texts = labels(panel);
        assertTrue(texts.contains("Before starting the FT sensor Calibration"));
        assertTrue(texts.contains("Valid calibration: Yes"));
        // LocalDate.toString gives the ISO form, such as 2024-05-01, which the status text is
        // expected to contain.
        assertTrue(texts.contains(LocalDate.now().toString()));

        HostFixture.press(panel, "Set Calibration Position");
        // The cast fails the test with ClassCastException if the press led to any other screen.
        MoveTab moveTab = (MoveTab) flipManager.getCurrentScreen();
        assertTrue(moveTab.isEntered());
        HostFixture.run(moveTab::ok);
        assertSame(panel, flipManager.getCurrentScreen());
        assertTrue(panel.isEntered());

        HostFixture.press(panel, "Set Calibration Position");
        // Cancel must return to the panel just as ok did.
        HostFixture.run(((MoveTab) flipManager.getCurrentScreen())::cancel);
        assertSame(panel, flipManager.getCurrentScreen());
    }

    /**
     * Labels directly inside a container are joined with no separator, while each nested container
     * adds a leading space, so checks use contains on phrases.
     */
    private static String labels(Container container) {
        StringBuilder texts = new StringBuilder();
        for (Component component : container.getComponents()) {
            if (component instanceof JLabel) {
                texts.append(((JLabel) component).getText());
            } else if (component instanceof Container) {
                texts.append(' ').append(labels((Container) component));
            }
        }
        return texts.toString();
    }
}
