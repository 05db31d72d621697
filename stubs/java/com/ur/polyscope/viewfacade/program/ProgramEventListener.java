// Stand-in for the host program (PolyScope): listener type of program events (only used as an event veto key).
package com.ur.polyscope.viewfacade.program;

public interface ProgramEventListener {
}
