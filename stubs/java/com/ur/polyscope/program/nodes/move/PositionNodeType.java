// Stand-in for the host program (PolyScope): how a waypoint's position is given (fixed or relative).
package com.ur.polyscope.program.nodes.move;

public enum PositionNodeType {
    FIXED,
    RELATIVE
}
