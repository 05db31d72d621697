// Stand-in for the host program (PolyScope): loads program files (.urp, format in standin.ProgramFileFormat).
package gui.program;

import java.io.File;
import java.io.FileNotFoundException;

import standin.ProgramFileFormat;

public final class ProgramRootNodeLoad {
    private ProgramRootNodeLoad() {
    }

    /** Loads the program; its installation file must exist. */
    public static ProgramRootNode loadWithOutKinematicCheck(File programFile) throws Exception {
        ProgramRootNode program = ProgramFileFormat.read(programFile);
        FileManagementProgramComponent files = program.getComponent(FileManagementProgramComponent.class);
        File installationFile = new File(files.getInstallationDirectory(),
                files.getInstallationFileName() + FileManagementProgramComponent.INSTALLATION_EXTENSION);
        if (!installationFile.isFile()) {
            throw new FileNotFoundException("Installation file of " + programFile + " not found: " + installationFile);
        }
        return program;
    }

    /**
     * Reads the program only and, unlike loadWithOutKinematicCheck, does not require its
     * installation file to exist; deserializeProgram below does the same.
     */
    public static ProgramRootNode loadWithOutKinematicCheckOrInstallation(File programFile) throws Exception {
        return ProgramFileFormat.read(programFile);
    }

    public static ProgramRootNode deserializeProgram(File programFile) throws Exception {
        return ProgramFileFormat.read(programFile);
    }
}
