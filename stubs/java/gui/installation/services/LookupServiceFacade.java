// Stand-in for the host program (PolyScope): static access to the current installation and the program entity factory.
package gui.installation.services;

import com.ur.polyscope.installation.Installation;
import com.ur.polyscope.internaltcp.domain.TCPSettings;
import com.ur.polyscope.tcp.TCP;
import com.ur.polyscope.valueobjects.value.ToolPosition;
import com.ur.util.logging.Log;
import com.ur.view.polyscope.persistence.installation.RobotInstallationPersistence;

import gui.program.EntityFactory;

import java.io.File;

import standin.Host;

public final class LookupServiceFacade {
    private static final EntityFactory ENTITY_FACTORY = new EntityFactory();
    private static Installation currentInstallation;

    private LookupServiceFacade() {
    }

    /** Installation: the current installation; EntityFactory: the program entity factory. */
    public static <T> T get(Class<T> serviceClass) {
        if (serviceClass == Installation.class) {
            return serviceClass.cast(currentInstallation());
        }
        if (serviceClass == EntityFactory.class) {
            return serviceClass.cast(ENTITY_FACTORY);
        }
        throw new IllegalArgumentException("No lookup service for " + serviceClass.getName());
    }

    /** Components of the current installation. */
    public static Installation robotInstallationLookupService() {
        return currentInstallation();
    }

    /** The current installation: &lt;programs&gt;/default.installation when present, else "default" with a zero TCP. */
    private static synchronized Installation currentInstallation() {
        if (currentInstallation == null) {
            File file = new File(Host.programs(), "default.installation");
            if (file.isFile()) {
                try {
                    currentInstallation = RobotInstallationPersistence.load(file);
                } catch (Exception e) {
                    Log.error("Could not load the installation " + file, e);
                }
            }
            if (currentInstallation == null) {
                currentInstallation = new Installation("default", new TCPSettings(new TCP(new ToolPosition(new double[6]))));
            }
        }
        return currentInstallation;
    }
}
