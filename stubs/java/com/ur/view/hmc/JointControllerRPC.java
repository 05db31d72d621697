// Stand-in for the host program (PolyScope): the controller's joint service (TCP pose of joint positions).
package com.ur.view.hmc;

import com.ur.monitor.model.JointPositionVector;
import com.ur.monitor.model.Pose6d;

public class JointControllerRPC {

    public JointControllerRPC() {
    }

    /** Same forward kinematics as {@link HMC#getTCPPose}. */
    public Pose6d getTCPPose(JointPositionVector jointPositions) {
        return new HMC().getTCPPose(jointPositions);
    }
}
