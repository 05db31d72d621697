/*
 * Tree node that wraps a program waypoint as one key pair for program transformation and is
 * displayed by ProgramTransKeyPairCard. The constructor runs forward kinematics with the program's
 * calibration on the waypoint's joints to get the tool position and a rotation vector. It also
 * records the selected TCP offset pose of the container's installation, or six zeros when that
 * pose yields no array. isReattached asks the ProgramTransPanel whether the robot-1 joints have
 * been re-taught. When the node has no panel, it first takes one from a statically injected
 * provider.
 */
package com.ur.polyscope.calibration;

import com.ur.monitor.model.JointPositionVector;
import com.ur.polyscope.calibration.programcorrection.ProgramTransKeyPairCard;
import com.ur.polyscope.calibration.programcorrection.ProgramTransPanel;
import com.ur.polyscope.internaltcp.domain.TCPSettings;
import com.ur.polyscope.robot.configuration.kinematics.KinematicsCalibration;
import com.ur.swing.CardPanel;

import gui.program.position.WaypointNode;

import javax.inject.Inject;
import javax.inject.Provider;
import javax.media.j3d.Transform3D;
import javax.vecmath.AxisAngle4d;
import javax.vecmath.Matrix3d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

public class ProgramTransKeyPairNode extends RealNodeWrapperTreeNode {

    /**
     * Transient, so Java serialization skips it.
     */
    public transient double error = 0d;
    String name = "";
    Point3d toolPosition = null;
    Point3d toolAxisAngle = null;
    JointPositionVector robot1JointPosition = null;
    ProgramTransProgramContainerNode programTransProgramContainerNode = null;
    private double[] correspondingToolPositionOffset = null;
    /**
     * Transient, so a deserialized node has no panel until isReattached fetches one from the
     * provider.
     */
    private transient ProgramTransPanel programTransPanel;
    /**
     * A static field set by static injection, which must have run before isReattached is called on
     * a node that has no panel.
     */
    @Inject
    private static Provider<ProgramTransPanel> programTransPanelProvider;

    public ProgramTransKeyPairNode(ProgramTransProgramContainerNode programTransProgramContainerNode, WaypointNode wp, KinematicsCalibration parametersFromTheProgram, ProgramTransPanel programTransPanel) {
        super(wp);

        name = wp.toString();
        robot1JointPosition = wp.getJointPositionVector();

        this.programTransProgramContainerNode = programTransProgramContainerNode;

        this.programTransPanel = programTransPanel;
        
        Transform3D end = parametersFromTheProgram.getBaseToEnd(robot1JointPosition);

        Matrix3d rot = new Matrix3d();
        Vector3d pos = new Vector3d();
        end.get(rot, pos);
        toolPosition = new Point3d(pos);

        AxisAngle4d rot4D = new AxisAngle4d();
        rot4D.set(rot);

        // Unit axis scaled by the angle in radians. For example, a 90° turn about x gives (1.5708,
        // 0, 0).
        toolAxisAngle = new Point3d(rot4D.x * rot4D.angle, rot4D.y * rot4D.angle, rot4D.z * rot4D.angle);

        // Offset pose of the selected TCP in the container's installation. A null array is
        // replaced below by six zeros, so the getters never see null from this constructor.
        correspondingToolPositionOffset = programTransProgramContainerNode.getRobotInstallation().getComponent(TCPSettings.class).getSelectedTCP_Old().getOffsetPose().asArray();
        if (correspondingToolPositionOffset == null) {
            correspondingToolPositionOffset = new double[]{0.0, 0.0, 0.0, 0.0, 0.0, 0.0};
        }
    }

    public double[] getCorrespondingToolTransformationOffset() {
        return correspondingToolPositionOffset;
    }

    /**
     * Stores the given array without copying it and does not call somethingChanged, unlike the
     * pose setters.
     */
    public void setCorrespondingToolTransformationOffset(double[] correspondingToolPositionOffset) {
        this.correspondingToolPositionOffset = correspondingToolPositionOffset;
    }
    
    /**
     * Uses the first three entries of the offset array, so the array needs at least three
     * elements. The six-zero default meets this.
     */
    public Point3d getCorrespondingToolOffset(){
      return new Point3d(correspondingToolPositionOffset[0], correspondingToolPositionOffset[1], correspondingToolPositionOffset[2]);  
    }

    public JointPositionVector getRobot1JointPosition() {
        return robot1JointPosition;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Point3d getToolAxisAngle() {
        return toolAxisAngle;
    }

    public void setToolAxisAngle(Point3d toolAxisAngle) {
        if (this.toolAxisAngle == null || !this.toolAxisAngle.equals(toolAxisAngle)) {
            this.toolAxisAngle = toolAxisAngle;
            somethingChanged();
        }
    }

    public Point3d getToolPosition() {
        return toolPosition;
    }

    public void setToolPosition(Point3d toolPosition) {
        if (this.toolPosition == null || !this.toolPosition.equals(toolPosition)) {
            this.toolPosition = toolPosition;
            somethingChanged();
        }
    }

    public ProgramTransProgramContainerNode getProgramTransProgramContainerNode() {
        return programTransProgramContainerNode;
    }

    @Override
    public String toString() {
        return name;
    }

    @Override
    public Class<? extends CardPanel> getCardClass() {
        return ProgramTransKeyPairCard.class;
    }

    public boolean isReattached() {
        if (programTransPanel == null) { // a node read from a calibration file
            programTransPanel = programTransPanelProvider.get();
        }
        // The answer depends on the panel's state for these joints, not on anything stored in this
        // node.
        return this.programTransPanel.isReteached(robot1JointPosition);
    }
}
