// Stand-in for the host program (PolyScope): the root of a program tree; holds the program's components and its main program.
package gui.program;

import com.ur.i18n.TextResource;
import com.ur.polyscope.logging.naming.ReservedNamesProvider;
import com.ur.polyscope.program.ProgramComponent;
import com.ur.view.variables.domain.VariableLookupService;

import gui.polyscope.program.ProgramTreeModel;
import gui.program.preamble.ProgramNodePreambleScriptGenerator;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

public class ProgramRootNode extends DefaultMutableTreeNode {
    private final List<ProgramComponent> components;
    private final MainProgram mainProgram;
    private String name = "";

    public ProgramRootNode(Set<ProgramComponent> components, VariableLookupService variableLookupService,
                           MainProgram mainProgram, ProgramTreeModel programTreeModel,
                           Set<ProgramNodePreambleScriptGenerator> preambleScriptGenerators,
                           ReservedNamesProvider reservedNamesProvider, TextResource textResource,
                           InitVariablesNode initVariablesNode) {
        this.components = new ArrayList<>(components);
        this.mainProgram = mainProgram;
        add(mainProgram);
    }

    /** The program root a node belongs to (the node itself when it is a root), or null. */
    public static ProgramRootNode get(TreeNode node) {
        for (TreeNode each = node; each != null; each = each.getParent()) {
            if (each instanceof ProgramRootNode) {
                return (ProgramRootNode) each;
            }
        }
        return null;
    }

    /** The program's component of that class, or null when it has none. */
    public <T> T getComponent(Class<T> componentClass) {
        for (ProgramComponent each : components) {
            if (componentClass.isInstance(each)) {
                return componentClass.cast(each);
            }
        }
        return null;
    }

    public MainProgram getMainProgram() {
        return mainProgram;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
