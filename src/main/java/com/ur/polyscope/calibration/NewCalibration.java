/*
 * Abstract calibration card that holds the main calibration window and a program-correction
 * action, so the card and its action both reach the same window.
 */
package com.ur.polyscope.calibration;

import com.ur.swing.AbstractActionDefinition;
import com.ur.swing.CardPanel;
import com.ur.util.swing.SecretSwipeCallback;

import javax.inject.Inject;
import javax.swing.JButton;

public abstract class NewCalibration extends CardPanel implements SecretSwipeCallback<JButton>{
    protected MainCalibration mainCalibWindow;
    protected ProgramCorrectionAction action;
    
    abstract public static class ProgramCorrectionAction extends AbstractActionDefinition {
        protected MainCalibration mainCalibration;
        public void setMainCalibration(MainCalibration mainCalibration) {
            this.mainCalibration = mainCalibration;
        }
    }

    @Inject
    public NewCalibration() {
    }

    /**
     * This dereferences action before storing the window, so a subclass must assign action first
     * or this throws NullPointerException.
     */
    public void setMainCalibration(MainCalibration mainCalibration) {
        action.setMainCalibration(mainCalibration);
        this.mainCalibWindow = mainCalibration;
    }


}
