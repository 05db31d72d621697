// Stand-in for the host program (PolyScope): base of the nodes of a program tree.
package com.ur.polyscope.program.nodes;

import javax.swing.tree.DefaultMutableTreeNode;

public abstract class AbstractProgramNode extends DefaultMutableTreeNode {
    public enum ProgramNodeSort {
        TOP_LEVEL
    }

    /** The stand-in runs no programs, so no node is ever executing. */
    public boolean isExecuting() {
        return false;
    }

    public boolean isTreeExpandable() {
        return getChildCount() > 0;
    }

    public boolean isOfSort(ProgramNodeSort sort) {
        return false;
    }

    public boolean isDefined() {
        return true;
    }

    /** The stand-in generates no script, so there are no script errors. */
    public boolean hasScriptError() {
        return false;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName();
    }
}
