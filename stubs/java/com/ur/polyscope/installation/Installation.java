// Stand-in for the host program (PolyScope): a robot installation (its name and TCP settings).
package com.ur.polyscope.installation;

import com.ur.polyscope.internaltcp.domain.TCPSettings;

public class Installation {
    private final String name;
    private final TCPSettings tcpSettings;

    public Installation(String name, TCPSettings tcpSettings) {
        this.name = name;
        this.tcpSettings = tcpSettings;
    }

    public String getName() {
        return name;
    }

    /** The installation's component of that class (here only TCPSettings), or null. */
    public <T> T getComponent(Class<T> componentClass) {
        return componentClass.isInstance(tcpSettings) ? componentClass.cast(tcpSettings) : null;
    }

    @Override
    public String toString() {
        return name;
    }
}
