/*
 * Root node of the overview tree, always labelled Overview and created through injection.
 */
package com.ur.polyscope.calibration;

import java.util.Vector;

import javax.inject.Inject;
import javax.swing.tree.DefaultMutableTreeNode;

public class ProgramTransOverviewRoot extends DefaultMutableTreeNode implements Cloneable {

    @Inject
    public ProgramTransOverviewRoot() {
        super();
    }

    @Override
    public String toString() {
        return "Overview";
    }

    /**
     * Nests each entry of keys, in order, under node, then attaches node as a child of this root.
     * An empty keys adds node alone.
     */
    public void add(ProgramTransOverviewRobotPairNode node, Vector<ProgramTransOverviewRobotPairNode> keys) {
        for (int i = 0; i < keys.size(); i++) {
            node.add(keys.get(i));
        }
        add(node);
    }
}
