/*
 * Chooses one of four fonts for a program node row, all derived once from the factory's default
 * font. Top-level nodes get bold and other nodes plain, and each has an italic variant for nodes
 * shown as undefined. A node counts as undefined when isUndefinedVetoed() returns true, or when no
 * user program is active and the caller reports the node as not defined.
 */
package com.ur.polyscope.calibration.view;

import com.ur.polyscope.program.nodes.AbstractProgramNode;
import com.ur.swing.URFontFactory;

import gui.polyscope.DashBoard;
import gui.polyscope.program.ProgramNodeInsertState;

import java.awt.Font;

import javax.inject.Inject;

public class IdentifyFont {

    /**
     * These fields are protected so the tree cell renderer in this package can read
     * topLevelNodeFont directly for rows that are not program nodes.
     */
    protected final Font topLevelNodeFont;
    protected final Font undefinedNodeFont;
    protected final Font definedLevelNodeFont;
    protected final Font undefinedLevelNodeFont;
    private ProgramNodeInsertState programNodeInsertState;

    @Inject
    public IdentifyFont(URFontFactory fontFactory, ProgramNodeInsertState programNodeInsertState) {
        this.topLevelNodeFont = fontFactory.getDefaultFont().deriveFont( Font.BOLD );
        this.undefinedNodeFont = fontFactory.getDefaultFont().deriveFont( Font.BOLD | Font.ITALIC );
        this.definedLevelNodeFont = fontFactory.getDefaultFont();
        this.undefinedLevelNodeFont = fontFactory.getDefaultFont().deriveFont( Font.ITALIC );
        this.programNodeInsertState = programNodeInsertState;
    }

    public Font selectFontFor(AbstractProgramNode programNode, boolean isNodeDefined) {
        boolean isUndefined = programNodeInsertState.isUndefinedVetoed() || isUndefined( isNodeDefined );
        // Example: an undefined top-level node gets bold italic, while a defined non-top-level
        // node gets the plain default font.
        if(programNode.isOfSort( AbstractProgramNode.ProgramNodeSort.TOP_LEVEL )) {
            return isUndefined ? undefinedNodeFont : topLevelNodeFont;
        } else {
            return isUndefined ? undefinedLevelNodeFont : definedLevelNodeFont;
        }
    }

    private boolean isUndefined(boolean isNodeDefined) {
        // While the user program is active this returns false, whatever isNodeDefined says.
        return !DashBoard.getUserProgramState().isActive() && !isNodeDefined;
    }
}
