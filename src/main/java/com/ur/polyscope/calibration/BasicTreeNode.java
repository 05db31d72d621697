/*
 * Base node for the calibration tree, giving a default label and a default card panel class that
 * subclasses can override. Any change reported through somethingChanged marks the shared tree
 * container unsaved.
 */
package com.ur.polyscope.calibration;

import com.ur.swing.CardPanel;

import javax.swing.tree.DefaultMutableTreeNode;

public class BasicTreeNode extends DefaultMutableTreeNode implements Cloneable {

    public BasicTreeNode() {
    }

    @Override
    public String toString() {
        return "tree node";
    }

    public Class<? extends CardPanel> getCardClass() {
        return EmptyTreeNode.class;
    }

    protected void somethingChanged() {
        CalibrationTreeContainer.getInstance().setSaved(false);
    }

    public BasicTreeNode addChild(BasicTreeNode child) {
        // Inserting at the current child count appends at the end, and returning the child lets
        // calls chain.
        this.insert(child, getChildCount());
        return child;
    }
}
