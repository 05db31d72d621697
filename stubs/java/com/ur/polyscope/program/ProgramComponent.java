// Stand-in for the host program (PolyScope): a component (part of the data) of a program.
package com.ur.polyscope.program;

public interface ProgramComponent {
}
