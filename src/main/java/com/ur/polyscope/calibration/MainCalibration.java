/*
 * Contract for the main calibration controller. It exposes the client socket and the program
 * transformation panel, lets callers enter and leave dual and slave calibration, start and
 * conditionally stop the backend, toggle program correction, and save or load calibration. It also
 * inherits the socket receive actions.
 */
package com.ur.polyscope.calibration;

import com.ur.polyscope.calibration.communication.CalibrationClientSocket;
import com.ur.polyscope.calibration.communication.ICalibBasicSocketReceiveActionList;
import com.ur.polyscope.calibration.programcorrection.ProgramTransPanel;

public interface MainCalibration extends ICalibBasicSocketReceiveActionList {
	public CalibrationClientSocket getSocket();
	
	public ProgramTransPanel getProgramTransPanel();

	public void enterDualCalib();
	
	public void programCorrectionEnabled(boolean active);

	public void startBackend();
	
	public void stopBackendIfCorrectionModeInactive();
	
	public void exitSlaveCalib();
	
	public void saveCalibration();
	
	public void loadCalibration();

	public void enterSlaveCalib();
	
	public void exitDualCalib();
}
