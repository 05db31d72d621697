// Stand-in for the host program (PolyScope): saves programs to their program file (format in standin.ProgramFileFormat).
package gui.program;

import java.io.IOException;
import java.io.UncheckedIOException;

import standin.ProgramFileFormat;

public class ProgramRootNodeSave {
    public void saveOnlyTheProgram(ProgramRootNode program) {
        try {
            ProgramFileFormat.write(program);
        } catch (IOException e) {
            throw new UncheckedIOException("Could not save program " + program.getName(), e);
        }
    }
}
