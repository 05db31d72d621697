// Stand-in for the host program (PolyScope): what a move keeps of a waypoint (the tool pose or the joint angles).
package com.ur.polyscope.program.nodes.move;

public enum PositionType {
    POSE,
    JOINT_ANGLES
}
