/*
 * Defines the callback through which dual-robot calibration state updates are delivered.
 */
package com.ur.polyscope.calibration.dualrobot;

import com.ur.polyscope.calibration.communication.DualRobotCalibState;

public interface DualRobotCalibStateListener {
    public void handleDualRobotCalibState(DualRobotCalibState status);
}
