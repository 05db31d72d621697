/*
 * Tree node that wraps a program node, selects NotAWaypointCard as its card, and keeps a display
 * text taken from the wrapped node's toString or passed in.
 */
package com.ur.polyscope.calibration;

import com.ur.polyscope.calibration.programcorrection.NotAWaypointCard;
import com.ur.polyscope.program.nodes.AbstractProgramNode;
import com.ur.swing.CardPanel;

public class NotAFixedWaypointNode extends RealNodeWrapperTreeNode {

    private String displayText;

    public NotAFixedWaypointNode(AbstractProgramNode realNode) {
        super(realNode);
        displayText = realNode.toString();
    }

    public NotAFixedWaypointNode(AbstractProgramNode realNode, String displayText) {
        super(realNode);
        this.displayText = displayText;
    }


    /**
     * Always uses the wrapped node's text, so a custom displayText shows only through
     * getDisplayText.
     */
    @Override
    public String toString() {
        return realNode.toString();
    }

    @Override
    public Class<? extends CardPanel> getCardClass() {
        return NotAWaypointCard.class;
    }

    public String getDisplayText() {
        return displayText;
    }
}
