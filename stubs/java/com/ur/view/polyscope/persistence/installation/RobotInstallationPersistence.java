// Stand-in for the host program (PolyScope): reads installation files (format in standin.ProgramFileFormat).
package com.ur.view.polyscope.persistence.installation;

import com.ur.polyscope.installation.Installation;

import java.io.File;
import java.io.IOException;

import standin.ProgramFileFormat;

public final class RobotInstallationPersistence {
    private RobotInstallationPersistence() {
    }

    public static Installation load(File installationFile) throws IOException {
        return ProgramFileFormat.readInstallation(installationFile);
    }
}
