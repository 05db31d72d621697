// Stand-in for the host program (PolyScope): the TCP settings of an installation (one TCP here).
package com.ur.polyscope.internaltcp.domain;

import com.ur.polyscope.tcp.TCP;

public class TCPSettings {
    private final TCP selectedTcp;

    public TCPSettings(TCP selectedTcp) {
        this.selectedTcp = selectedTcp;
    }

    public TCP getSelectedTCP_Old() {
        return selectedTcp;
    }
}
