// Stand-in for the host program (PolyScope): the auto-move screen, moving the robot to a target position on request.
package com.ur.move.automove;

import com.ur.monitor.model.JointPositionVector;
import com.ur.swing.CardPanel;
import com.ur.util.logging.Log;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import standin.ThisRobot;

/** Entered with the target JointPositionVector; "Move" moves the robot there and goes back, "Cancel" goes back. */
public class AutoMoveTab extends CardPanel {
    private final JLabel targetLabel = new JLabel();
    private final JButton moveButton = new JButton("Move");
    private JointPositionVector target;

    public AutoMoveTab() {
        setLayout(new BorderLayout());
        targetLabel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        moveButton.addActionListener(e -> move());
        JButton cancelButton = new JButton("Cancel");
        cancelButton.addActionListener(e -> cancel());
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttonPanel.add(moveButton);
        buttonPanel.add(cancelButton);
        add(new JLabel("Auto: move the robot to the target position"), BorderLayout.NORTH);
        add(targetLabel, BorderLayout.CENTER);
        add(buttonPanel, BorderLayout.SOUTH);
    }

    @Override
    public void enter(Object argument) {
        super.enter(argument);
        if (argument instanceof JointPositionVector) {
            target = (JointPositionVector) argument;
        } else if (argument != null) {
            target = null;
        }
        boolean movable = target != null && !target.isUndefined();
        targetLabel.setText("Target joint positions (rad): " + (movable ? target.toString() : "undefined"));
        moveButton.setEnabled(movable);
    }

    public JointPositionVector getTarget() {
        return target;
    }

    /** As holding "Move" until the robot is there. */
    public void move() {
        if (target == null || target.isUndefined()) {
            return;
        }
        Log.info("Auto move: robot moved to " + target);
        ThisRobot.get().moveTo(target);
        target = null;
        flipManager.back();
    }

    /** As pressing Cancel. */
    public void cancel() {
        target = null;
        flipManager.back();
    }
}
