// Stand-in for the host program (PolyScope): the move screen, where the user moves the robot (here: types joint values).
package com.ur.move;

import com.ur.monitor.model.JointPositionVector;
import com.ur.monitor.model.Pose6d;
import com.ur.polyscope.move.legacy.MoveCallback;
import com.ur.polyscope.program.nodes.move.PositionNodeType;
import com.ur.swing.CardPanel;
import com.ur.util.logging.Log;
import com.ur.view.hmc.HMC;

import gui.program.position.WaypointNode;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.vecmath.Point3d;

import standin.ThisRobot;

/**
 * Entered with a WaypointNode (OK teaches it the robot's new position) or a MoveCallback (OK / Cancel reported to it).
 * OK moves the robot to the typed joint values; OK and Cancel go back to the previous screen.
 */
public class MoveTab extends CardPanel {
    private static final String[] JOINT_NAMES = {"Base", "Shoulder", "Elbow", "Wrist 1", "Wrist 2", "Wrist 3"};

    private final JTextField[] jointFields = new JTextField[6];
    private final JLabel titleLabel = new JLabel("Move the robot");
    private Object target;

    public MoveTab() {
        setLayout(new BorderLayout());
        titleLabel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        JPanel jointPanel = new JPanel(new GridLayout(6, 2, 5, 5));
        jointPanel.setBorder(BorderFactory.createTitledBorder("Joint positions (rad)"));
        for (int i = 0; i < jointFields.length; i++) {
            jointFields[i] = new JTextField(10);
            jointPanel.add(new JLabel(JOINT_NAMES[i]));
            jointPanel.add(jointFields[i]);
        }
        JButton okButton = new JButton("OK");
        okButton.addActionListener(e -> ok());
        JButton cancelButton = new JButton("Cancel");
        cancelButton.addActionListener(e -> cancel());
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);
        add(titleLabel, BorderLayout.NORTH);
        add(jointPanel, BorderLayout.CENTER);
        add(buttonPanel, BorderLayout.SOUTH);
    }

    @Override
    public void enter(Object argument) {
        super.enter(argument);
        if (argument instanceof WaypointNode || argument instanceof MoveCallback) {
            target = argument;
            titleLabel.setText(argument instanceof WaypointNode
                    ? "Move the robot to the position of " + ((WaypointNode) argument).getName()
                    : "Move the robot");
        }
        jog(ThisRobot.get().getJointPositions());
    }

    /** Sets the joint fields, as moving the robot by hand does (also for tests). */
    public void jog(JointPositionVector jointPositions) {
        for (int i = 0; i < jointFields.length; i++) {
            jointFields[i].setText(jointPositions == null || jointPositions.isUndefined()
                    ? "" : Double.toString(jointPositions.getJoint(i)));
        }
    }

    /** As pressing OK. */
    public void ok() {
        JointPositionVector joints = readJoints();
        if (joints == null) {
            return;
        }
        ThisRobot robot = ThisRobot.get();
        robot.moveTo(joints);
        Pose6d tcpPose = new HMC().getTCPPose(joints);
        Object finished = target;
        target = null;
        if (finished instanceof WaypointNode && tcpPose == null) {
            Log.error("Move screen: no TCP pose for " + joints + ", waypoint not changed");
        } else if (finished instanceof WaypointNode) {
            WaypointNode waypoint = (WaypointNode) finished;
            boolean wasUndefined = waypoint.isUndefined();
            double[] pose = tcpPose.toArray();
            waypoint.setPosition(joints, new Point3d(pose[0], pose[1], pose[2]), new Point3d(pose[3], pose[4], pose[5]));
            if (wasUndefined) {
                waypoint.setPositionNodeType(PositionNodeType.FIXED);
            }
            Log.info("Move screen: waypoint " + waypoint.getName() + " set to " + joints);
        } else if (finished instanceof MoveCallback) {
            ((MoveCallback) finished).onOk(tcpPose, joints, new Pose6d(robot.getTcp().clone()));
        }
        flipManager.back();
    }

    /** As pressing Cancel. */
    public void cancel() {
        Object finished = target;
        target = null;
        if (finished instanceof MoveCallback) {
            ((MoveCallback) finished).onCancel();
        }
        flipManager.back();
    }

    private JointPositionVector readJoints() {
        double[] values = new double[jointFields.length];
        for (int i = 0; i < jointFields.length; i++) {
            try {
                values[i] = Double.parseDouble(jointFields[i].getText().trim());
            } catch (NumberFormatException e) {
                Log.warning("Move screen: " + JOINT_NAMES[i] + " is not a number: " + jointFields[i].getText());
                return null;
            }
        }
        return new JointPositionVector(values);
    }
}
