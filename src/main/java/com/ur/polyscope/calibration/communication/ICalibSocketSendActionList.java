/*
 * Declares the requests a caller can send to the calibration backend, together with a connection
 * check. Most requests name a robot by checksum and identification. Key pair requests carry both
 * robots' checksum, identification, place and joint values in numbered groups.
 */
package com.ur.polyscope.calibration.communication;

import com.ur.polyscope.robot.configuration.robotidentification.RobotIdentification;

import gui.program.ProgramRootNode;

/**
 * The requests sent to the calibration backend (packet types 16, 1025-1033 and 1281).
 */
public interface ICalibSocketSendActionList {
    /**
     * Lets callers check the connection before sending a request.
     */
    public boolean isConnected();

    public void sendQuitRequest();

    public void sendPacketProgramTrans_save();

    /**
     * Asks for the places of one robot; the answer arrives through receiveRobotPlace.
     */
    public void sendPacketProgramTrans_ListRobotPlaneRequest(int checksum, RobotIdentification robotName);

    public void sendPacketProgramTrans_AddRobotPlace(int checksum, RobotIdentification robotName, String placename);

    public void sendPacketProgramTrans_RemoveRobotPlace(int checksum, RobotIdentification robotName, String placename);

    /**
     * Robot 1's fields come first and robot 2's follow; the pair also carries a name and ctp.
     */
    public void sendPacketProgramTrans_AddKeyPair(int checksum1, RobotIdentification robotName1, String placename1, double[] q1,
                                                  int checksum2, RobotIdentification robotName2, String placename2, double[] q2, String name, double[] ctp);

    public void sendPacketProgramTrans_RemoveKeyPair(int checksum1, RobotIdentification robotName1, String placename1, double[] q1,
                                                     int checksum2, RobotIdentification robotName2, String placename2, double[] q2);

    /**
     * Carries joint values only for robot 1; the matching key arrives through
     * receiveCorrespondingKey.
     */
    public void sendPacketProgramTrans_CorrespondingKeyRequest(int checksum1, RobotIdentification robotName1, String placename1, double[] q1,
                                                               int checksum2, RobotIdentification robotName2, String placename2);

    public void sendPacketProgramTrans_KeyPairMapRequest(int checksum, RobotIdentification robotIdentification);

    /**
     * Sends the program model together with the two place names that the correction is between.
     */
    public void sendPacketProgramTrans_CorrectProgramRequest(String place1, String place2, ProgramRootNode progModel);

    /**
     * Takes one host name per robot.
     */
    public void sendPackeDualcalib_setHostNameRequest(String hostnameRobot1, String hostnameRobot2);
}
