/*
 * Reports whether a waypoint qualifies for program correction: its position must be fixed and its
 * motion-defining node not given as joint angles.
 */
package com.ur.polyscope.calibration.programcorrection;

import com.ur.polyscope.program.nodes.move.PositionNodeType;
import com.ur.polyscope.program.nodes.move.PositionType;

import gui.program.position.WaypointNode;

public class ProgramCorrectionHelper {

    public static boolean waypointIsEligibleForProgramCorrection(WaypointNode waypointNode) {
        // Short-circuiting means the motion-defining node is only queried for fixed waypoints.
        return waypointNode.getPositionNodeType() == PositionNodeType.FIXED && waypointNode.getMotionDefiningNode().getPositionType() != PositionType.JOINT_ANGLES;
    }

}
