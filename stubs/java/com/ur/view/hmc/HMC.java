// Stand-in for the host program (PolyScope): the robot's kinematics service (TCP pose of joint positions).
package com.ur.view.hmc;

import com.ur.monitor.model.JointPositionVector;
import com.ur.monitor.model.Pose6d;
import com.ur.polyscope.robot.configuration.kinematics.KinematicsCalibration;
import com.ur.polyscope.viewfacade.visualizer.Pose6dTransformUtils;

import javax.media.j3d.Transform3D;

import standin.ThisRobot;

public class HMC {

    public HMC() {
    }

    /**
     * TCP pose in the base frame: forward kinematics of this robot's kinematics, times the active TCP offset.
     * Null when the joint positions are missing or undefined.
     */
    public Pose6d getTCPPose(JointPositionVector jointPositions) {
        if (jointPositions == null || jointPositions.isUndefined()) {
            return null;
        }
        ThisRobot robot = ThisRobot.get();
        KinematicsCalibration kinematics = robot.getKinematics();
        if (kinematics == null) {
            return null;
        }
        Transform3D tcp = new Transform3D(kinematics.getBaseToEnd(jointPositions));
        tcp.mul(Pose6dTransformUtils.getTransform3D(robot.getTcp()));
        return Pose6dTransformUtils.getPose6d(tcp);
    }
}
