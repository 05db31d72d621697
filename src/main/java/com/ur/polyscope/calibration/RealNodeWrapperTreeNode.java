/*
 * Keeps a fixed reference to one program node so tree code can reach the node it stands for
 * through getRealNode.
 */
package com.ur.polyscope.calibration;

import com.ur.polyscope.program.nodes.AbstractProgramNode;

/**
 * Tree node that wraps an actual program node.
 */
public class RealNodeWrapperTreeNode extends BasicTreeNode {
    protected final AbstractProgramNode realNode;

    public RealNodeWrapperTreeNode(AbstractProgramNode realNode) {
        this.realNode = realNode;
    }

    public AbstractProgramNode getRealNode() {
        return realNode;
    }
}
