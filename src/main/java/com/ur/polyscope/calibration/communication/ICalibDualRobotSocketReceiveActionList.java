package com.ur.polyscope.calibration.communication;

/**
 * Receives the dual robot calibration packets: 1297 (code and text) and 1298 (code and result).
 */
public interface ICalibDualRobotSocketReceiveActionList {
    public void receiveMessageCode(int messageCode, String message);

    public void receiveResults(int messageCode, CalibrationResult result);
}
