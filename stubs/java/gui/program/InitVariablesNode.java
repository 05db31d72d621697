// Stand-in for the host program (PolyScope): the node of a program that sets the initial variable values.
package gui.program;

import com.ur.polyscope.program.nodes.AbstractProgramNode;

public class InitVariablesNode extends AbstractProgramNode {
}
