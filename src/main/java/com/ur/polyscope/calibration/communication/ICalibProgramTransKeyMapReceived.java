package com.ur.polyscope.calibration.communication;

import com.ur.polyscope.calibration.ProgramTransOverviewRoot;

/**
 * Listener for the key pair map received from the calibration backend.
 */
public interface ICalibProgramTransKeyMapReceived {
    public void keyMapReceived(ProgramTransOverviewRoot treeRootNode);
}
