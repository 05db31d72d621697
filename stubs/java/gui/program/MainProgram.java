// Stand-in for the host program (PolyScope): the main ("Robot Program") section of a program; its children are the program's nodes.
package gui.program;

import com.ur.polyscope.program.nodes.AbstractProgramNode;
import com.ur.view.program.CommandPanel;

public class MainProgram extends AbstractProgramNode {
    /** The spot where new nodes go while the program is empty. */
    private final PlaceholderNode placeholder;

    public MainProgram(PlaceholderNode placeholder) {
        this.placeholder = placeholder;
    }

    /** The command panel shown for the main program; the stand-in host has none of its own. */
    public Class<? extends CommandPanel<MainProgram>> getCardClass() {
        return null;
    }

    @Override
    public boolean isOfSort(ProgramNodeSort sort) {
        return sort == ProgramNodeSort.TOP_LEVEL;
    }

    @Override
    public String toString() {
        return "Robot Program";
    }
}
