// Stand-in for the host program (PolyScope): the program correction a calibration module offers the host.
package com.ur.view.polyscope.program;

import com.ur.polyscope.robot.configuration.kinematics.KinematicsCalibration;
import com.ur.polyscope.robot.configuration.robotidentification.RobotIdentification;

import gui.program.ProgramRootNode;

public interface ProgramCorrectionService {
    boolean isProgramCorrectionApplicable(String installationFileName, KinematicsCalibration programKinematics,
                                          RobotIdentification programRobot);

    boolean applyProgramCorrection(String installationFileName, ProgramRootNode program);
}
