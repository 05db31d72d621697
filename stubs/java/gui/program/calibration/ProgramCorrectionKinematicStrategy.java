// Stand-in for the host program (PolyScope): prepares a program's kinematics before the program is corrected.
package gui.program.calibration;

import com.ur.polyscope.robot.configuration.kinematics.KinematicsCalibration;

import gui.program.ProgramRootNode;

public interface ProgramCorrectionKinematicStrategy {
    boolean prepareProgramKinematicsCalibrationForCorrection(ProgramRootNode program, KinematicsCalibration robotKinematics);
}
