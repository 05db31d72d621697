package com.ur.polyscope.calibration.programcorrection;

/**
 * the ProgramCorrectionAccessScreen is solely responsible for notifying all listeners when the
 * program correction feature has been enabled or disabled
 * <p/>
 */
public interface ProgramCorrectionAccessListener {
    /**
     * event fired when the program correction can be access or restricted
     *
     * @param enabled - true if enabled
     */
    void programCorrectionEnabled(boolean enabled);
}
