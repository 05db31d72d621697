/*
 * Writes and reads calibration messages over DataOutput and DataInput streams using a
 * length-framed format. Each int goes out as a length 4 followed by the value, each double as
 * length 8 followed by the value, and each byte as length 1 followed by the byte. Each string is
 * its raw length followed by one byte per character, and arrays and vectors are a framed count
 * followed by their framed elements. The public send methods start every packet with a framed
 * packet type and then combine these helpers in a fixed field order that the receiving side must
 * match. Failures are logged rather than thrown, and the receive methods fall back to zero, empty
 * or null values; receiveRobotIdentification needs the provider injected into the static field
 * first.
 */
package com.ur.polyscope.calibration.communication;

import com.ur.monitor.model.JointPositionVector;
import com.ur.polyscope.calibration.ProgramCorrespondencePointNode;
import com.ur.polyscope.calibration.programcorrection.ProgramCorrectionHelper;
import com.ur.polyscope.robot.configuration.kinematics.KinematicsCalibration;
import com.ur.polyscope.robot.configuration.robotidentification.RobotIdentification;
import com.ur.polyscope.robot.configuration.robotidentification.RobotIdentificationProvider;
import com.ur.util.logging.Log;

import gui.program.ProgramMetaDataComponent;
import gui.program.ProgramRootNode;
import gui.program.calibration.KinematicDataComponent;
import gui.program.position.WaypointNode;

import java.io.DataInput;
import java.io.DataOutput;
import java.util.Enumeration;
import java.util.Vector;

import javax.inject.Inject;
import javax.vecmath.Point3d;

public class CalibCommProtocol {
    private static final String FAILED_TO_SEND = "Failed to send";
    private static final String FAILED_TO_RECEIVE = "Failed to receive";
    /**
     * Static so the static receive method can use it. It stays null until
     * setRobotIdentificationProvider is called.
     */
    private static RobotIdentificationProvider robotIdentificationProvider;

    @Inject
    public static void setRobotIdentificationProvider(RobotIdentificationProvider robotIdentificationProvider) {
        CalibCommProtocol.robotIdentificationProvider = robotIdentificationProvider;
    }

    /**
     * Each public sender wraps its writes in its own catch, but the helpers already catch and log.
     * A failed write is therefore logged and the remaining fields are still attempted.
     */
    public static void sendMessage(int packetType, String message, DataOutput out) {
        try {
            sendInt(packetType, out);
            sendString(message, out);
        } catch (Exception e) {
            Log.error("Failed to send message", e);
        }
    }

    public static void sendCommand(int packetType, DataOutput out) {
        try {
            sendInt(packetType, out);
        } catch (Exception e) {
            Log.error("Failed to send command", e);
        }
    }

    public static void sendCommand(int packetType, int argument, DataOutput out) {
        try {
            sendInt(packetType, out);
            sendInt(argument, out);
        } catch (Exception e) {
            Log.error("Failed to send command", e);
        }
    }

    public static void sendPacketWithSelectedParametersAndTestNodes(int packetType,
                                                                    Vector<Vector<String>> selectedParameters,
                                                                    Vector<ProgramCorrespondencePointNode> testPoints,
                                                                    DataOutput out) {
        try {
            sendInt(packetType, out);
            sendSelectedParameters(selectedParameters, out);
            sendTestNodeVector(testPoints, out);
        } catch (Exception e) {
            Log.error("Failed to send packet with selected parameters and test Nodes", e);
        }
    }

    /**
     * Sends the packet type, then the checksum, then the robot serial number as a length-prefixed
     * string.
     */
    public static void sendPacketWithIntAndString(int packetType, int checksum,
                                                  RobotIdentification robotIdentification, DataOutput out) {
        try {
            sendInt(packetType, out);
            sendInt(checksum, out);
            sendRobotID(robotIdentification, out);
        } catch (Exception e) {
            Log.error(FAILED_TO_SEND, e);
        }
    }

    public static void sendPacketWithIntAnd2Strings(int packetType, int checksum,
                                                    RobotIdentification robotIdentification, String text, DataOutput out) {
        try {
            sendInt(packetType, out);
            sendInt(checksum, out);
            sendRobotID(robotIdentification, out);
            sendString(text, out);
        } catch (Exception e) {
            Log.error(FAILED_TO_SEND, e);
        }
    }

    public static void sendPacketWithTwoInts(int packetType, int value1, int value2, DataOutput out) {
        try {
            sendInt(packetType, out);
            sendInt(value1, out);
            sendInt(value2, out);
        } catch (Exception e) {
            Log.error(FAILED_TO_SEND, e);
        }
    }

    public static void sendPacketWith2Strings(int packetType, String first, String second, DataOutput out) {
        try {
            sendInt(packetType, out);
            sendString(first, out);
            sendString(second, out);
        } catch (Exception e) {
            Log.error(FAILED_TO_SEND, e);
        }
    }

    /**
     * Field order on the wire: first checksum, robot and place, then the second checksum, robot
     * and place, then q1.
     */
    public static void sendPacketWithKeyPair(int packetType, int checksum1, RobotIdentification robotName1, String place1,
                                             double[] q1, int checksum2, RobotIdentification robotName2, String place2,
                                             double[] q2, String name, double[] ctp, DataOutput out) {
        try {
            sendInt(packetType, out);
            sendInt(checksum1, out);
            sendRobotID(robotName1, out);
            sendString(place1, out);
            sendInt(checksum2, out);
            sendRobotID(robotName2, out);
            sendString(place2, out);
            sendDoubleVector(q1, out);
            // When q2 is null the packet ends after q1, so name and ctp are not sent either, and
            // the reader has to know which form to expect.
            if (q2 != null) {
                sendDoubleVector(q2, out);
                sendString(name, out);
                sendDoubleVector(ctp, out);
            }
        } catch (Exception e) {
            Log.error(FAILED_TO_SEND, e);
        }
    }

    /**
     * Example: the bytes 00 00 00 04 00 00 00 2A yield 42. A length other than 4 is only logged
     * and the next four bytes are still read as the value. A length of zero or less skips the
     * value read and returns 0.
     */
    public static int receiveInt(DataInput in) {
        int i = 0;
        try {
            int length;
            if ((length = in.readInt()) != 4)
                Log.error("receiveInt receiveing " + length + "bytes, Only use the first four");

            if (length > 0)
                i = in.readInt();
            else {
                Log.error("Length was " + length);
            }

        } catch (Exception e) {
            Log.error(FAILED_TO_RECEIVE, e);
        }
        return i;
    }

    /**
     * Unlike receiveInt, the value is read even when the length is zero or negative, and a
     * mismatch is only logged. A read failure returns 0.
     */
    public static double receiveDouble(DataInput in) {
        double i = 0;
        try {
            int length;
            if ((length = in.readInt()) != 8)
                Log.error("receiveInt receiveing " + length + "bytes, Only use the first");

            i = in.readDouble();
        } catch (Exception e) {
            Log.error("CalibCommProtocol.receiveDouble() Error: ", e);
        }

        Log.debug(" Double(" + i + ")");
        return i;
    }


    public static RobotIdentification receiveRobotIdentification(DataInput in) {
        return robotIdentificationProvider.fromStringHydrateProgram(receiveString(in));
    }

    /**
     * Reads a raw int length rather than a framed one, then one unsigned byte per character,
     * matching sendString. Any failure returns an empty string and not the characters read so far,
     * because output is only assigned after the loop.
     */
    public static String receiveString(DataInput in) {
        String output = "";
        try {
            int parameterLength = in.readInt();

            Log.debug("Received " + parameterLength + " bytes");
            StringBuilder builder = new StringBuilder("");
            for (int i = 0; i < parameterLength; i++) {
                builder.append(Character.toChars(in.readUnsignedByte()));
            }
            output = builder.toString();
        } catch (Exception e) {
            Log.error(FAILED_TO_RECEIVE, e);
        }
        return output;
    }

    public static String[] receiveStringArray(DataInput in) {
        String[] sv = null;
        try {
            // A failed count read yields 0 and therefore an empty array. A negative count makes
            // the allocation throw, and the method then returns null.
            int size = receiveInt(in);
            sv = new String[size];
            for (int i = 0; i < size; i++) {
                sv[i] = receiveString(in);
            }
        } catch (Exception e) {
            Log.error("Failed to receive message", e);
        }
        return sv;
    }

    public static int[] receiveIntArray(DataInput in) {
        int[] dv = null;
        try {
            int size = receiveInt(in);
            dv = new int[size];
            for (int i = 0; i < size; i++) {
                dv[i] = receiveInt(in);
            }
        } catch (Exception e) {
            Log.error(FAILED_TO_RECEIVE, e);
        }
        return dv;
    }

    /**
     * Same count-then-elements layout as receiveIntArray, with each element read through
     * receiveDouble. Null comes back when the allocation throws.
     */
    public static double[] receiveDoubleArray(DataInput in) {
        double[] dv = null;
        try {
            int size = receiveInt(in);
            dv = new double[size];
            for (int i = 0; i < size; i++) {
                dv[i] = receiveDouble(in);
            }
        } catch (Exception e) {
            Log.error("Failed to send Double Array", e);
        }
        return dv;
    }


    /**
     * Entries can be null because receiveJointPosition returns null for short arrays. On an
     * exception an empty vector is returned instead of the partial one.
     */
    public static Vector<JointPositionVector> receiveJointPositionVector(DataInput in) {
        try {
            int size = receiveInt(in);
            Vector<JointPositionVector> out = new Vector<JointPositionVector>();

            for (int i = 0; i < size; i++) {
                out.add(receiveJointPosition(in));
            }

            return out;
        } catch (Exception e) {
            Log.error("Failed to create vector", e);
        }

        return new Vector<JointPositionVector>();
    }

    /**
     * This first call only probes whether the checksum can be read. If it throws, a type 1 message
     * is sent in place of the apply packet and nothing else is written.
     */
    public static void sendApplyWithChecksum(DataOutput out, KinematicsCalibration kinematicsCalibration) {
        try {
            kinematicsCalibration.getJointChecksum();
        } catch (Exception e) {
            Log.error("Missing joint check sum information: ", e);
            CalibCommProtocol.sendMessage(1, "Missing joint check sum information ", out);
            return;
        }

        try {
            // Packet type 515 is followed by the framed joint checksum array.
            CalibCommProtocol.sendInt(515, out);
            CalibCommProtocol.sendIntVector(kinematicsCalibration.getJointChecksum(), out);
        } catch (Exception e) {
            Log.error("Could not send: ", e);
        }
    }

    /**
     * Has no catch of its own. Write errors are swallowed inside the helpers, but anything thrown
     * by the other calls here reaches the caller.
     */
    public static void sendCorrectProgramRequest(int packetType, String place1, String place2,
                                                 ProgramRootNode program, RobotIdentification robotIdentification,
                                                 DataOutput out, KinematicsCalibration kinematicsCalibration) {
        CalibCommProtocol.sendInt(packetType, out);
        // Program side first: the stored program's merged checksum, robot ID and place1, then the
        // same three fields for the current calibration with place2.
        CalibCommProtocol.sendInt(program.getComponent(KinematicDataComponent.class)
                .getKinematics().getMergedChecksumIfValid(), out);
        CalibCommProtocol.sendRobotID(program.getComponent(ProgramMetaDataComponent.class)
                .getRobotIdentification(), out);
        CalibCommProtocol.sendString(place1, out);
        CalibCommProtocol.sendInt(kinematicsCalibration.getMergedChecksumIfValid(), out);
        CalibCommProtocol.sendRobotID(robotIdentification, out);
        CalibCommProtocol.sendString(place2, out);

        // The kinematics blocks follow in the same order, program first and current calibration
        // second.
        CalibCommProtocol.sendKinematicsParamter(program.getComponent(KinematicDataComponent.class)
                .getKinematics(), out);
        CalibCommProtocol.sendKinematicsParamter(kinematicsCalibration, out);

        Vector<JointPositionVector> configurationsNeededToBeCorrected
                = new Vector<>();

        // Breadth-first, so positions go out level by level. Only waypoints that pass the same
        // eligibility check used for key-pair nodes are included.
        for (Enumeration<?> e = program.breadthFirstEnumeration(); e.hasMoreElements(); ) {
            Object o = e.nextElement();
            if (o instanceof WaypointNode) {
                WaypointNode tmpWNode = (WaypointNode)o;
                if (ProgramCorrectionHelper.waypointIsEligibleForProgramCorrection(tmpWNode)) {
                    configurationsNeededToBeCorrected.add(tmpWNode.getJointPositionVector());
                }
            }
        }
        CalibCommProtocol.sendJointPositionVector(configurationsNeededToBeCorrected, out);
    }


    private static JointPositionVector receiveJointPosition(DataInput in) {
        double[] outputArray = receiveDoubleArray(in);
        // Arrays longer than six are kept whole and only logged, and fewer than five returns null.
        // A five- or six-element array passes without a log and is turned into a vector.
        if (outputArray.length > 6)
            Log.error(" receiveing " + outputArray.length + " doubles, use only the first six");
        else if (outputArray.length < 5) {
            Log.error("Receiveing " + outputArray.length + " doubles, need six, returning null");
            return null;
        }
        return new JointPositionVector(outputArray);
    }


    /**
     * Field order on the wire: name, old joints, tool position and axis-angle, offset position and
     * axis-angle, taught joints, then the index.
     */
    private static void sendTestNode(ProgramCorrespondencePointNode in, DataOutput out) {
        sendString(in.getName(), out);
        sendJointPosition(in.getOldJointPosition(), out);
        sendPoint3d(in.getToolPosition(), out);
        sendPoint3d(in.getToolAxisAngle(), out);
        sendPoint3d(in.getOffsetPosition(), out);
        sendPoint3d(in.getOffsetAxisAngle(), out);
        sendJointPosition(in.getTeachedJointPosition(), out);
        sendInt(in.indexNumber, out);
    }

    private static void sendTestNodeVector(Vector<ProgramCorrespondencePointNode> in, DataOutput out) {
        try {
            sendInt(in.size(), out);

            for (int i = 0; i < in.size(); i++) {
                sendTestNode(in.elementAt(i), out);
            }
        } catch (Exception e) {
            Log.error("Failed to send test Node vector", e);
        }
    }

    /**
     * Layout: framed group count, then for each group a framed parameter count, and for each
     * parameter its string followed by a framed flag byte that is always 0x0F.
     */
    private static void sendSelectedParameters(Vector<Vector<String>> sp, DataOutput out) {

        sendInt(sp.size(), out);

        for (int j = 0; j < sp.size(); j++) {
            sendInt(sp.elementAt(j).size(), out);
            for (int p = 0; p < sp.elementAt(j).size(); p++) {
                sendString(sp.elementAt(j).elementAt(p), out);
                byte checked = 0x0F;
                sendByte(checked, out);
            }
        }
    }


    /**
     * Sends delta theta, d, alpha and a as double arrays, then the joint checksum array and the
     * merged checksum.
     */
    private static void sendKinematicsParamter(KinematicsCalibration kinematik, DataOutput out) {
        sendDoubleVector(kinematik.getDeltaTheta(), out);
        sendDoubleVector(kinematik.getD(), out);
        sendDoubleVector(kinematik.getAlpha(), out);
        sendDoubleVector(kinematik.getA(), out);
        sendIntVector(kinematik.getJointChecksum(), out);
        sendInt(kinematik.getMergedChecksumIfValid(), out);
    }


    private static void sendByte(byte i, DataOutput out) {
        try {
            out.writeInt(1);
            out.writeByte(i);
        } catch (Exception e) {
            Log.error(FAILED_TO_SEND, e);
        }
    }


    /**
     * Each call writes eight bytes; for 7 that is 00 00 00 04 followed by 00 00 00 07.
     */
    private static void sendInt(int i, DataOutput out) {
        try {
            out.writeInt(4);
            out.writeInt(i);
        } catch (Exception e) {
            Log.error(FAILED_TO_SEND, e);
        }
    }

    /**
     * Copies x, y and z into a three-element array and sends it as a double vector.
     */
    private static void sendPoint3d(Point3d in, DataOutput out) {
        double[] outputArray = new double[3];
        in.get(outputArray);
        sendDoubleVector(outputArray, out);
    }

    private static void sendJointPosition(JointPositionVector in, DataOutput out) {
        double[] outputArray = in.getJoints();
        sendDoubleVector(outputArray, out);
    }

    private static void sendJointPositionVector(Vector<JointPositionVector> in, DataOutput out) {
        try {
            sendInt(in.size(), out);

            for (JointPositionVector jpv : in) {
                sendJointPosition(jpv, out);
            }
        } catch (Exception e) {
            Log.error("Failed to send JointPosition", e);
        }
    }

    private static void sendIntVector(int[] in, DataOutput out) {
        try {
            sendInt(in.length, out);
            for (int i : in) {
                sendInt(i, out);
            }
        } catch (Exception e) {
            Log.error("Failed to send message", e);
        }
    }

    /**
     * An array of three doubles takes 8 bytes for the framed count plus 12 bytes per element, 44
     * bytes in all.
     */
    private static void sendDoubleVector(double[] in, DataOutput out) {
        try {
            sendInt(in.length, out);
            for (double v : in) {
                sendDouble(v, out);
            }

        } catch (Exception e) {
            Log.error("Failed to send double", e);
        }
    }

    /**
     * Only the serial number string is sent, and the reader rebuilds the identification from it in
     * receiveRobotIdentification.
     */
    private static void sendRobotID(RobotIdentification robotIdentification, DataOutput out) {
        sendString(robotIdentification.getSerialNumber().getSerialNumber(), out);
    }

    /**
     * The length is a raw int without the 4-byte frame marker, so "AB" becomes 00 00 00 02, 41,
     * 42. writeByte keeps only the low eight bits of each char, and receiveString maps each byte
     * back to one char.
     */
    private static void sendString(String text, DataOutput out) {
        try {
            int parameterLength = text.length();
            out.writeInt(parameterLength);
            if (parameterLength > 0) {
                for (int i = 0; i < parameterLength; i++) {
                    out.writeByte(text.charAt(i));
                }
            }
        } catch (Exception e) {
            Log.error(FAILED_TO_SEND, e);
        }
    }

    private static void sendDouble(double i, DataOutput out) {
        try {
            out.writeInt(8);
            out.writeDouble(i);
        } catch (Exception e) {
            Log.error(FAILED_TO_SEND, e);
        }
    }
}
