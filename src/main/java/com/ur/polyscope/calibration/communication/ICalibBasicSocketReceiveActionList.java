package com.ur.polyscope.calibration.communication;

/**
 * Receives the plain messages of the calibration backend (packet types 1 error, 2 warning, 3 status).
 */
public interface ICalibBasicSocketReceiveActionList {
    public void receiveErrorMessage(String error);

    public void receiveWarningMessage(String warning);

    public void receiveStatusMessage(String status);
}
