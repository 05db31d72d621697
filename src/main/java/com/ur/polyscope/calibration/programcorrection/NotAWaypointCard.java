/*
 * Shows the display text of a NotAFixedWaypointNode on a single label, refreshed every time the
 * card is entered with such a node.
 */
package com.ur.polyscope.calibration.programcorrection;

import com.ur.polyscope.calibration.NotAFixedWaypointNode;
import com.ur.swing.CardPanel;

import javax.swing.GroupLayout;
import javax.swing.JLabel;

/**
 * The card shown for a NotAFixedWaypointNode: why the node cannot be corrected.
 */
public class NotAWaypointCard extends CardPanel {

    private JLabel labelDisplayText;

    public NotAWaypointCard() {
        initComponents();
    }

    @Override
    public void enter(Object o) {
        super.enter(o);
        if (o instanceof NotAFixedWaypointNode) {
            // The text comes from the node itself; entering with any other object keeps the
            // previous text.
            labelDisplayText.setText(((NotAFixedWaypointNode) o).getDisplayText());
        }
    }

    private void initComponents() {
        labelDisplayText = new JLabel();
        // A single space so the label has a line's height before the first enter.
        labelDisplayText.setText(" ");

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        // The label sits 30 pixels from the left edge, and the trailing gap takes the remaining
        // width.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGap(30, 30, 30)
                .addComponent(labelDisplayText)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(labelDisplayText)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
    }
}
