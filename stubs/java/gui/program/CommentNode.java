// Stand-in for the host program (PolyScope): a comment line of a program.
package gui.program;

import com.ur.polyscope.program.nodes.AbstractProgramNode;

public class CommentNode extends AbstractProgramNode {
}
