// Stand-in for the host program (PolyScope): the program editor's tree model, only passed to a program root here.
package gui.polyscope.program;

public class ProgramTreeModel {
}
