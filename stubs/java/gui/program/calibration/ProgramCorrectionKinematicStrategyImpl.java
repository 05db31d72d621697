// Stand-in for the host program (PolyScope): a program can be prepared for correction when it has kinematics.
package gui.program.calibration;

import com.ur.polyscope.robot.configuration.kinematics.KinematicsCalibration;

import gui.program.ProgramRootNode;

public class ProgramCorrectionKinematicStrategyImpl implements ProgramCorrectionKinematicStrategy {
    @Override
    public boolean prepareProgramKinematicsCalibrationForCorrection(ProgramRootNode program, KinematicsCalibration robotKinematics) {
        KinematicDataComponent kinematicData = program.getComponent(KinematicDataComponent.class);
        return kinematicData != null && kinematicData.getKinematics() != null;
    }
}
