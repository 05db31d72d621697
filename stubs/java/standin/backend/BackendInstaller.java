// Stand-in for the calibration backend: puts its start script where the module looks for it.
package standin.backend;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

/**
 * MainCalibrationImpl starts &lt;home&gt;/.urcontrol/calibrationBackend. install() copies the stand-in's script there
 * (from stubs/calibrationBackend under the working directory, the project root, or from the file named by the system
 * property backend.script) and writes backend.classpath beside it: the folder (or jar) CalibrationBackend.class
 * was loaded from. The start and the tests call it before the module starts the backend.
 */
public final class BackendInstaller {
    private BackendInstaller() {
    }

    public static void install() {
        Path source = Paths.get(System.getProperty("backend.script", "stubs/calibrationBackend"));
        Path folder = Paths.get(System.getProperty("user.home"), ".urcontrol");
        try {
            Files.createDirectories(folder);
            Path script = folder.resolve("calibrationBackend");
            // a new file moved over the old one: a script that is running keeps reading its own
            Path temp = folder.resolve("calibrationBackend.tmp");
            Files.copy(source, temp, StandardCopyOption.REPLACE_EXISTING);
            if (!temp.toFile().setExecutable(true, false)) {
                throw new IOException("cannot make " + temp + " executable");
            }
            Files.move(temp, script, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            Files.writeString(folder.resolve("backend.classpath"), classpath() + "\n", StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException("Could not install the calibration backend stand-in from " + source
                    + " into " + folder, e);
        }
    }

    private static String classpath() {
        try {
            return new File(CalibrationBackend.class.getProtectionDomain().getCodeSource().getLocation().toURI())
                    .getAbsolutePath();
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
    }
}
