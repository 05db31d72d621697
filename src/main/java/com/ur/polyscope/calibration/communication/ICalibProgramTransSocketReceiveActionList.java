/*
 * Declares the callbacks for the program correction packets. An implementation receives each
 * packet's decoded fields as arguments, with the two robots' fields passed as matching numbered
 * groups of checksum, robot, place and joint values.
 */
package com.ur.polyscope.calibration.communication;

import com.ur.monitor.model.JointPositionVector;
import com.ur.polyscope.calibration.ProgramTransOverviewRoot;
import com.ur.polyscope.robot.configuration.robotidentification.RobotIdentification;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

/**
 * Receives the program correction packets: 0 (socket end), 1041 (robot places), 1046 (key pair),
 * 1047 (key pair map) and 1049 (corrected configurations).
 */
public interface ICalibProgramTransSocketReceiveActionList {
    /**
     * One call carries all place names listed for a single robot, identified by checksum and name.
     */
    public void receiveRobotPlace(int checksum, String robotName, String[] places);

    /**
     * Keys are the original joint positions and values their reteached counterparts.
     */
    public void receiveReteachedWaypoints(HashMap<JointPositionVector, JointPositionVector> reteachedWaypoints);

    /**
     * Robot 1's key pair fields come first and robot 2's follow, then ctp and the residual error
     * of the pair.
     */
    public void receiveCorrespondingKey(int checksum1, RobotIdentification robotName1, String placename1, double[] q1,
                                        int checksum2, RobotIdentification robotName2, String placename2, double[] q2, double[] ctp, double residualError);

    public void receiveKeyMap(ProgramTransOverviewRoot treeroot);

    /**
     * Called when the socket ends.
     */
    public void endSocket();

    /**
     * @return the names of the waypoints that were not corrected
     */
    public List<String> receiveCorrectedProgramConfigurations(int checksum1, RobotIdentification robotName1, String placename1,
                                                              int checksum2, RobotIdentification robotName2, String placename2,
                                                              Vector<JointPositionVector> original, Vector<JointPositionVector> corrected);
}
