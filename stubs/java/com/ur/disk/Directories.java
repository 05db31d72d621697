// Stand-in for the host program (PolyScope): the host's well-known folders.
package com.ur.disk;

import standin.Host;

import java.io.File;

public final class Directories {
    private Directories() {
    }

    public static File programs() {
        return Host.programs();
    }

    public static String home() {
        return Host.home().getPath();
    }
}
