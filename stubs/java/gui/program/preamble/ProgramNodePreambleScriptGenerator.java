// Stand-in for the host program (PolyScope): contributes script lines to the preamble of a program.
package gui.program.preamble;

public interface ProgramNodePreambleScriptGenerator {
}
