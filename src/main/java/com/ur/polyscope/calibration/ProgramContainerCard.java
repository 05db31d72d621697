/*
 * Shows the name of the program held by a ProgramContainerNode under a "Program" heading,
 * refreshing the label every time the card is entered with such a node.
 */
package com.ur.polyscope.calibration;

import com.ur.swing.CardPanel;

import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.LayoutStyle;

/**
 * The card shown for a ProgramContainerNode: the name of the loaded program.
 */
public class ProgramContainerCard extends CardPanel {

    /**
     * Filled in only by enter; it keeps its last text while the card is entered with any other
     * object.
     */
    private JLabel labelProgramName;

    public ProgramContainerCard() {
        initComponents();
    }

    @Override
    public void enter(Object o) {
        // The base class gets the entered object first, then the label is updated.
        super.enter(o);
        if (o instanceof ProgramContainerNode) {
            ProgramContainerNode node = (ProgramContainerNode) o;
            if (node.getLoadedProgram() != null) {
                labelProgramName.setText(node.getLoadedProgram().getName());
            } else {
                // A node without a loaded program shows a placeholder rather than an empty line.
                labelProgramName.setText("<select program>");
            }
        }
    }

    private void initComponents() {
        JLabel jLabel1 = new JLabel();
        labelProgramName = new JLabel();

        jLabel1.setText("Program");

        // A single space rather than empty text, so the label has a line's height before the first
        // enter.
        labelProgramName.setText(" ");

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        // The heading starts 30 pixels from the left edge, the name is indented 12 more beneath
        // it, and the trailing gap grows to absorb extra width.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGap(30, 30, 30)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jLabel1)
                    .addGroup(layout.createSequentialGroup()
                        .addGap(12, 12, 12)
                        .addComponent(labelProgramName)))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        // Heading and name stack from the top with related spacing, and the bottom gap takes the
        // remaining height.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabel1)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(labelProgramName)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
    }
}
