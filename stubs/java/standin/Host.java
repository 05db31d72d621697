// Stand-in for the host program (PolyScope): the one injector the host builds, and the folders and
// network interface the host takes from its settings, here from system properties.
package standin;

import com.google.inject.Injector;

import java.io.File;

public final class Host {
    private static Injector injector;

    private Host() {
    }

    public static Injector injector() {
        return injector;
    }

    public static void setInjector(Injector hostInjector) {
        injector = hostInjector;
    }

    /** The user's home (property user.home); runs and tests give the JVM one under target/. */
    public static File home() {
        return new File(System.getProperty("user.home"));
    }

    /** Programs folder: property polyscope.programs, default &lt;home&gt;/programs. */
    public static File programs() {
        return new File(System.getProperty("polyscope.programs", new File(home(), "programs").getPath()));
    }

    /** Settings folder (module settings, robot.properties): property polyscope.settings, default &lt;home&gt;/.urcontrol. */
    public static File settings() {
        return new File(System.getProperty("polyscope.settings", new File(home(), ".urcontrol").getPath()));
    }

    /** Network interface of the dual robot calibration: property polyscope.networkInterface (one that does not exist here). */
    public static String networkInterface() {
        return System.getProperty("polyscope.networkInterface", "urcalib0");
    }
}
