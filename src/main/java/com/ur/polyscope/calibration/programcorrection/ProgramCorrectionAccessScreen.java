package com.ur.polyscope.calibration.programcorrection;

import com.ur.polyscope.calibration.NewCalibration;

import java.awt.event.ActionEvent;
import java.util.Set;

import javax.inject.Inject;

/**
 * Toggles whether the program correction feature is enabled and notifies all the listeners
 * so the program correction feature becomes accessible or restricted
 */
public class ProgramCorrectionAccessScreen extends NewCalibration.ProgramCorrectionAction {

    private final Set<ProgramCorrectionAccessListener> listeners;
    private boolean isSelected = false;

    /**
     * constructor which provides access to all instances which implement ProgramCorrectionAccessListener
     * for notifications on if the program correction is available
     * @param listeners the set of listeners
     */
    @Inject
    public ProgramCorrectionAccessScreen(Set<ProgramCorrectionAccessListener> listeners) {
        this.listeners = listeners;
    }

    /**
     * @see com.ur.polyscope.calibration.NewCalibration.ProgramCorrectionAction#actionPerformed(ActionEvent)
     */
    @Override
    public void actionPerformed(ActionEvent evt) {
        isSelected = !isSelected;

        for (ProgramCorrectionAccessListener listener : listeners) {
            listener.programCorrectionEnabled(isSelected);
        }

        mainCalibration.programCorrectionEnabled(isSelected);
    }

}
