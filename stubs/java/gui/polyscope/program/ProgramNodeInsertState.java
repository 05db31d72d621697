// Stand-in for the host program (PolyScope): the program editor's insert state; nothing is being inserted here.
package gui.polyscope.program;

public class ProgramNodeInsertState {
    public boolean isUndefinedVetoed() {
        return false;
    }
}
