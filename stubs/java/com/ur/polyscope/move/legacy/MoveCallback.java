// Stand-in for the host program (PolyScope): callback of the move screen (OK with the taught pose, or Cancel).
package com.ur.polyscope.move.legacy;

import com.ur.monitor.model.JointPositionVector;
import com.ur.monitor.model.Pose6d;

public interface MoveCallback {

    /** The robot was moved and OK pressed: TCP pose in base, joint positions, active TCP offset. */
    void onOk(Pose6d tcpPose, JointPositionVector jointPositions, Pose6d tcpOffset);

    void onCancel();
}
