// Stand-in for the host program (PolyScope): the program node card shown for a program root used by program correction.
package gui.commandpanels;

import com.ur.view.program.CommandPanel;

import gui.program.MainProgram;

public class ProgramCorrection extends CommandPanel<MainProgram> {
}
