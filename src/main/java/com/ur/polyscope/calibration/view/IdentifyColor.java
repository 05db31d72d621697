/*
 * Picks the text color for a program tree row from the node's type and execution state, falling
 * back to the owning renderer's selection or non-selection text colors.
 */
package com.ur.polyscope.calibration.view;

import com.ur.polyscope.program.nodes.AbstractProgramNode;

import gui.program.CommentNode;
import gui.program.MainProgram;
import gui.program.PlaceholderNode;
import gui.program.SuppressedNode;

import java.awt.Color;

import javax.swing.tree.DefaultTreeCellRenderer;

public class IdentifyColor {

    private DefaultTreeCellRenderer renderer;

    public IdentifyColor(DefaultTreeCellRenderer renderer) {
        this.renderer = renderer;
    }

    public Color getForegroundColor(boolean selected, AbstractProgramNode programNode) {
        // Placeholder, suppressed and comment nodes stay gray even while executing, because this
        // test comes before the execution check.
        if(programNode instanceof PlaceholderNode || programNode instanceof SuppressedNode || programNode instanceof CommentNode) {
            return Color.GRAY;
        } else if(programNode.isExecuting() && (!(programNode instanceof MainProgram))) {
            return Color.BLUE;
        } else {
            if (selected) {
                return renderer.getTextSelectionColor();
            } else {
                return renderer.getTextNonSelectionColor();
            }
        }
    }
}
