// Stand-in for the host program (PolyScope): file name helpers.
package gui.tools;

import java.io.File;
import java.nio.file.Path;

import standin.Host;

public final class URFileUtils {
    private URFileUtils() {
    }

    /** The file's path relative to the programs folder when it lies inside it, else its full path. */
    public static String getRelativeToProgramPath(String directory, String fileName) {
        Path file = new File(directory, fileName).toPath().toAbsolutePath().normalize();
        Path programs = Host.programs().toPath().toAbsolutePath().normalize();
        return file.startsWith(programs) ? programs.relativize(file).toString() : file.toString();
    }
}
