package com.ur.polyscope.calibration;

import com.ur.swing.CardPanel;

/**
 * The empty card shown for tree nodes that have no card of their own.
 */
public class EmptyTreeNode extends CardPanel {

    public EmptyTreeNode() {
    }
}
