/*
 * Loads a saved robot program for program correction and mirrors its node tree as calibration tree
 * nodes. loadProgram deserializes the file and rejects programs without stored kinematics or a
 * joint checksum. It then prepares the program's kinematics against the robot's current
 * calibration, loads the matching installation, and walks the main program recursively so that
 * each program node becomes a tree node added through the shared CalibrationTreeContainer.
 * Eligible waypoints become key-pair nodes that share the panel and the program's kinematics, and
 * other nodes become labelled placeholders. The loaded program, installation and place name stay
 * in fields that later calls read, so loadProgram has to run before the getters or
 * isProgramForThisRobot give useful results.
 */
package com.ur.polyscope.calibration;

import com.ur.lang.featuretoggle.FeatureToggle;
import com.ur.polyscope.calibration.persistence.EventlessInstallationLoader;
import com.ur.polyscope.calibration.programcorrection.ProgramCorrectionHelper;
import com.ur.polyscope.calibration.programcorrection.ProgramTransPanel;
import com.ur.polyscope.calibration.programcorrection.ProgramTransProgramCard;
import com.ur.polyscope.installation.Installation;
import com.ur.polyscope.program.nodes.AbstractProgramNode;
import com.ur.polyscope.program.nodes.move.PositionNodeType;
import com.ur.polyscope.program.nodes.move.PositionType;
import com.ur.polyscope.robot.configuration.kinematics.KinematicsCalibration;
import com.ur.polyscope.robot.configuration.robotidentification.RobotIdentification;
import com.ur.swing.CardPanel;
import com.ur.util.CollectionUtils;
import com.ur.util.logging.Log;

import gui.program.FileManagementProgramComponent;
import gui.program.MainProgram;
import gui.program.ProgramMetaDataComponent;
import gui.program.ProgramRootNode;
import gui.program.ProgramRootNodeLoad;
import gui.program.calibration.KinematicDataComponent;
import gui.program.calibration.ProgramCorrectionKinematicStrategy;
import gui.program.position.WaypointNode;

import java.io.File;
import java.util.Enumeration;

import javax.inject.Inject;
import javax.inject.Provider;

public class ProgramTransProgramContainerNode extends BasicTreeNode {
    private final transient ProgramTransPanel programTransPanel;

    /**
     * Null until loadProgram runs. It is assigned right after deserializing, so it stays set even
     * when a later check returns a non-success result.
     */
    private ProgramRootNode loadedProgram = null;
    /**
     * Set only after the kinematics checks and preparation pass, so it keeps its earlier value
     * when those fail.
     */
    private Installation robotInstallation = null;
    private String placeName = "";
    private transient EventlessInstallationLoader eventlessInstallationLoader;
    private transient ProgramCorrectionKinematicStrategy kinematicStrategy;
    private transient Provider<KinematicsCalibration> kinematicsProvider;

    /**
     * Outcome of loadProgram. The two MISSING values come from the stored program's kinematic
     * data, and FAILED_TO_LOAD covers a rejected preparation step as well as any exception.
     */
    public enum LoadProgram {
        SUCCESS,
        MISSING_KINEMATICS,
        MISSING_KINEMATICS_CHECKSUM,
        FAILED_TO_LOAD
    }

    @Inject
    public ProgramTransProgramContainerNode(EventlessInstallationLoader eventlessInstallationLoader,
                                 ProgramTransPanel programTransPanel,
                                 ProgramCorrectionKinematicStrategy kinematicStrategy,
                                 Provider<KinematicsCalibration> kinematicsProvider) {
        this.eventlessInstallationLoader = eventlessInstallationLoader;
        this.programTransPanel = programTransPanel;
        this.kinematicStrategy = kinematicStrategy;
        this.kinematicsProvider = kinematicsProvider;
    }

    public Installation getRobotInstallation() {
        return robotInstallation;
    }

    public String getPlaceName() {
        return placeName;
    }

    public void setPlaceName(String placeName) {
        this.placeName = placeName;
    }


    @Override
    public Class<? extends CardPanel> getCardClass() {
        return ProgramTransProgramCard.class;
    }

    public boolean isProgramForThisRobot(RobotIdentification serialNumber) {
        // With this toggle active the method reports false for every program. Otherwise it
        // compares the robot identification stored in the program's metadata with the given one,
        // and that path needs a loaded program.
        if (FeatureToggle.isActive("bypass-same-robot-check")) {
            return false;
        }
        return getLoadedProgram().getComponent(ProgramMetaDataComponent.class)
                .getRobotIdentification().equals(serialNumber);
    }

    public LoadProgram loadProgram(File program) {
        try {
            loadedProgram = ProgramRootNodeLoad.deserializeProgram(program);
            // The checks run in order, so a program with no kinematics reports that before the
            // checksum is looked at.
            if (loadedProgram.getComponent(KinematicDataComponent.class).getKinematics() == null) {
                return LoadProgram.MISSING_KINEMATICS;
            } else if (loadedProgram.getComponent(KinematicDataComponent.class).getKinematics().getJointChecksum() == null) {
                return LoadProgram.MISSING_KINEMATICS_CHECKSUM;
            }

            // Prepares the stored kinematics against a fresh calibration from the provider. A
            // false result stops loading before the installation or the tree is touched.
            boolean prepareKinematicsCalibrationResult = kinematicStrategy.prepareProgramKinematicsCalibrationForCorrection(loadedProgram, kinematicsProvider.get());
            if (!prepareKinematicsCalibrationResult) {
                return LoadProgram.FAILED_TO_LOAD;
            }
            robotInstallation = eventlessInstallationLoader.loadRobotInstallation(program, loadedProgram);
            // Walks the children only when trace logging is enabled, so the string building costs
            // nothing otherwise.
            if (com.ur.util.logging.Log.canLog(Log.Level.TRACE)) {
                for (Enumeration<?> e = loadedProgram.children(); e.hasMoreElements(); ) {
                    com.ur.util.logging.Log.trace("" + e.nextElement());
                }
            }
            // Builds the tree before the place name is set. An exception after this point still
            // returns FAILED_TO_LOAD, but nodes already added stay in the container.
            extractProgram(loadedProgram.getMainProgram());
            setPlaceName(loadedProgram.getComponent(FileManagementProgramComponent.class)
                    .getInstallationFileName());
        } catch (Exception ex) {
            com.ur.util.logging.Log.error("", ex);
            return LoadProgram.FAILED_TO_LOAD;
        }
        return LoadProgram.SUCCESS;
    }

    public void extractProgram(MainProgram program) {
        // The logged count comes from the stored program, not from the argument.
        com.ur.util.logging.Log.debug("ProgramContainerNode.loadedProgram isSpecified "
                + loadedProgram.getMainProgram().getChildCount() + " children");

        extractNode(program, this);
    }

    /**
     * Depth-first: each child's subtree is built first and the new node is then attached under
     * treeNode, so a child reaches the container only after its own descendants. Children that are
     * not AbstractProgramNode instances are skipped together with their subtrees.
     */
    private void extractNode(AbstractProgramNode programNode, BasicTreeNode treeNode) {
        for (AbstractProgramNode tmpNode : CollectionUtils.filter(programNode.children(), AbstractProgramNode.class)) {
            BasicTreeNode newTreeNode = newProgramTreeNode(tmpNode);
            extractNode(tmpNode, newTreeNode);
            CalibrationTreeContainer.getInstance().addNode(newTreeNode, treeNode);
        }
    }

    private BasicTreeNode newProgramTreeNode(AbstractProgramNode programNode) {
        // Default label for any node that is not an eligible waypoint, including nodes that are
        // not waypoints at all.
        String displayText = "Not a fixed waypoint";

        if (programNode instanceof WaypointNode) {
            WaypointNode tmpWP = (WaypointNode) programNode;
            if (ProgramCorrectionHelper.waypointIsEligibleForProgramCorrection(tmpWP)) {
                return new ProgramTransKeyPairNode(this, tmpWP,
                        loadedProgram.getComponent(KinematicDataComponent.class).getKinematics(),
                        programTransPanel);
            } else {
                // A fixed waypoint that stores joint angles gets its own label instead of the
                // default.
                if (tmpWP.getPositionNodeType() == PositionNodeType.FIXED &&
                        tmpWP.getMotionDefiningNode().getPositionType() == PositionType.JOINT_ANGLES) {
                    displayText = "Joint Angle Moves not supported";
                }
            }
        }

        return new NotAFixedWaypointNode(programNode, displayText);
    }

    public ProgramRootNode getLoadedProgram() {
        return loadedProgram;
    }

    /**
     * Shows the program name with a P: prefix, or a prompt while nothing is loaded.
     */
    public String toString() {
        if (loadedProgram != null) {
            return "P:" + getLoadedProgram().getName();
        }
        return "P:<select program>";
    }

}
