// Stand-in for the host program (PolyScope): renders the icon and text of a program node in a program tree.
package com.ur.polyscope.program.commandview;

import com.ur.polyscope.program.nodes.AbstractProgramNode;

import javax.swing.Icon;

public interface ProgramTreeNodeRenderer {
    boolean isSupported(AbstractProgramNode node);

    Icon getIcon(AbstractProgramNode node, boolean enabled);

    String getText(AbstractProgramNode node, boolean enabled);
}
