// Stand-in for the host program (PolyScope): the empty spot of a program where new nodes are inserted.
package gui.program;

import com.ur.polyscope.program.nodes.AbstractProgramNode;

public class PlaceholderNode extends AbstractProgramNode {
    public PlaceholderNode() {
    }

    @Override
    public boolean isDefined() {
        return false;
    }
}
