// Stand-in for the host program (PolyScope): a program node that is suppressed (not executed).
package gui.program;

import com.ur.polyscope.program.nodes.AbstractProgramNode;

public class SuppressedNode extends AbstractProgramNode {
}
