/*
 * Shows, for a ProgramTransProgramContainerNode, the loaded program's name and the node's place
 * name under "Program" and "Installation" headings, refreshing both labels every time the card is
 * entered with such a node. The layout stacks the two heading and value pairs vertically and
 * indents each value under its heading.
 */
package com.ur.polyscope.calibration.programcorrection;

import com.ur.polyscope.calibration.ProgramTransProgramContainerNode;
import com.ur.swing.CardPanel;

import javax.inject.Inject;
import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.LayoutStyle;

/**
 * The card shown for a ProgramTransProgramContainerNode: the loaded program and its installation.
 */
public class ProgramTransProgramCard extends CardPanel {

    /**
     * Set from the node's loaded program, or a placeholder when the node has none.
     */
    private JLabel labelProgramName;
    /**
     * Set from the node's place name on every enter, independent of whether a program is loaded.
     */
    private JLabel labelPlaceName;

    /**
     * The constructor takes no arguments, so the injector can create the card without any
     * bindings.
     */
    @Inject
    public ProgramTransProgramCard() {
        initComponents();
    }

    @Override
    public void enter(Object o) {
        super.enter(o);
        // Any other entered object leaves both labels as they were.
        if (o instanceof ProgramTransProgramContainerNode) {
            ProgramTransProgramContainerNode node = (ProgramTransProgramContainerNode) o;
            if (node.getLoadedProgram() != null) {
                labelProgramName.setText(node.getLoadedProgram().getName());
            } else {
                // A node without a loaded program shows a placeholder rather than an empty line.
                labelProgramName.setText("<select program>");
            }
            // Updated even when no program is loaded, so the place name never lags behind the
            // node.
            labelPlaceName.setText(node.getPlaceName());
        }
    }

    private void initComponents() {
        JLabel jLabel1 = new JLabel();
        labelProgramName = new JLabel();
        JLabel jLabel2 = new JLabel();
        labelPlaceName = new JLabel();

        jLabel1.setText("Program");

        labelProgramName.setText(" ");

        jLabel2.setText("Installation");

        // Both value labels start as a single space, so each has a line's height before the first
        // enter.
        labelPlaceName.setText(" ");

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        // Headings start 30 pixels from the left edge, values are indented 12 more, and the
        // trailing gap absorbs extra width.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGap(30, 30, 30)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jLabel1)
                    .addGroup(layout.createSequentialGroup()
                        .addGap(12, 12, 12)
                        .addComponent(labelProgramName))
                    .addComponent(jLabel2)
                    .addGroup(layout.createSequentialGroup()
                        .addGap(12, 12, 12)
                        .addComponent(labelPlaceName)))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        // Related spacing separates each heading from its value, and the wider unrelated gap
        // separates the program pair from the installation pair.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabel1)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(labelProgramName)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jLabel2)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(labelPlaceName)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
    }
}
