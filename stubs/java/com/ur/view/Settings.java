// Stand-in for the host program (PolyScope): host settings the module reads.
package com.ur.view;

import standin.Host;

public final class Settings {
    private Settings() {
    }

    public static String getNetworkInterface() {
        return Host.networkInterface();
    }
}
