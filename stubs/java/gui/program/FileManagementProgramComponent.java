// Stand-in for the host program (PolyScope): where a program is stored and which installation file it uses.
package gui.program;

import com.ur.polyscope.program.ProgramComponent;

import java.io.File;

public class FileManagementProgramComponent implements ProgramComponent {
    public static final String PROGRAM_EXTENSION = ".urp";
    public static final String INSTALLATION_EXTENSION = ".installation";

    private File programFile;
    private String installationFileName;
    private File installationDirectory;

    public File getProgramFile() {
        return programFile;
    }

    public void setProgramFile(File programFile) {
        this.programFile = programFile;
    }

    /** Name of the installation file without its ".installation" extension. */
    public String getInstallationFileName() {
        return installationFileName;
    }

    public File getInstallationDirectory() {
        return installationDirectory;
    }

    /** Sets the installation file (name with or without extension) and the directory it is in. */
    public void setInstallation(String fileName, File directory) {
        installationFileName = fileName.endsWith(INSTALLATION_EXTENSION)
                ? fileName.substring(0, fileName.length() - INSTALLATION_EXTENSION.length()) : fileName;
        installationDirectory = directory;
    }

    /** Makes the program file the given one (".urp" added when missing) and returns the program name taken from it. */
    public String setDirectoryAndExtractName(File file) {
        String fileName = file.getName();
        if (!fileName.endsWith(PROGRAM_EXTENSION)) {
            fileName += PROGRAM_EXTENSION;
        }
        programFile = new File(file.getAbsoluteFile().getParentFile(), fileName);
        return fileName.substring(0, fileName.length() - PROGRAM_EXTENSION.length());
    }
}
