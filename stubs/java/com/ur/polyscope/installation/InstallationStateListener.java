// Stand-in for the host program (PolyScope): listener of installation state events.
package com.ur.polyscope.installation;

public interface InstallationStateListener {
}
