/*
 * Keeps a background connection to a calibration server, turns each incoming typed packet into
 * calls on the program-correction panel, the dual-robot calibration state or dialogs, and sends
 * typed request packets back. The run loop connects, reads one packet type at a time and passes it
 * to receive, which must read that packet's whole payload in the server's field order. When the
 * server ends the socket or the connection drops, run waits 100 ms and connects again until
 * shutdown is set. Each send method first calls reconnect, which waits for run to publish the
 * output stream.
 */
package com.ur.polyscope.calibration.communication;

import com.ur.i18n.TextResource;
import com.ur.monitor.model.JointPositionVector;
import com.ur.polyscope.calibration.ProgramTransOverviewKeyPairNode;
import com.ur.polyscope.calibration.ProgramTransOverviewPlaceNode;
import com.ur.polyscope.calibration.ProgramTransOverviewRobotPairNode;
import com.ur.polyscope.calibration.ProgramTransOverviewRoot;
import com.ur.polyscope.calibration.programcorrection.ProgramTransPanel;
import com.ur.polyscope.robot.configuration.kinematics.KinematicsCalibration;
import com.ur.polyscope.robot.configuration.robotidentification.RobotIdentification;
import com.ur.swing.dialog.ConfirmationDialogListener;
import com.ur.swing.dialog.ConfirmationMessage;
import com.ur.swing.dialog.DialogMessage;
import com.ur.swing.dialog.MessageDialogType;
import com.ur.swing.dialog.WarningMessage;
import com.ur.util.Waiting;
import com.ur.util.logging.Log;
import com.ur.view.constants.comm.CalibrationVerificationType;

import gui.program.ProgramRootNode;
import gui.tools.DialogCreator;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import javax.inject.Provider;
import javax.swing.tree.DefaultMutableTreeNode;

import org.apache.commons.lang.StringUtils;

/**
 * This class handles the receiving of packets from the calibration server and the sending of requests to it.
 */
@SuppressWarnings("Duplicates")
public class CalibrationClientSocket extends Thread implements ICalibSocketSendActionList {
    /**
     * Limits the skipped-waypoint list shown in the warning dialog. A 200-character list is cut to
     * its first 150 characters plus "...", while the log line keeps the full list.
     */
    public static final int MAX_LENGTH_SKIPPED_WAYPOINT_MESSAGE = 150;
    /**
     * Popup response which is sent when the user chooses to proceed with the calibration
     */
	static final int PROCEED_COMMAND = 1;

	/**
	 * ABORT_COMMAND is the popup response which is sent when the calibration process should be stopped
	 */
	static final int ABORT_COMMAND = 2;

	/**
	 * Packet type identifiers, read as the first int of each server packet and dispatched in
	 * receive. Only END_SOCKET makes receive return false, which ends the read loop for the
	 * current connection.
	 */
	private static final int END_SOCKET = 0;
    private static final int DUAL_ROBOT_RESULTS = 1298;
	private static final int DUAL_ROBOT_CALIBRATION = 1297;
    private static final int DUAL_ROBOT_CALIBRATION_POPUP_MESSAGE = 1283;
    private static final int ROBOT_PAIR = 1049;
    private static final int KEY_MAP_PAIRS = 1047;
    private static final int KEY_PAIR_DATA = 1046;
    private static final int ROBOT_PLACE_LIST = 1041;
    private static final int UPDATE_ERROR = 521;
    private static final int PARAMETER_LOG = 520;
    private static final int CALIBRATION_STATUS_CODE = 516;
    private static final int CALIBRATION_LOG = 512;
    private static final int STATUS_MESSAGE = 3;
    private static final int WARNING_MESSAGE = 2;
    private static final int ERROR_MESSAGE = 1;
    private static final int PROGRAM_CORRECTION_STATUS_MESSAGE = 1024;

	/**
	 * Volatile because setShutdown and finalize write it from other threads while run re-reads it
	 * on each reconnect pass. run clears it on start, so setting it to true before start has no
	 * effect.
	 */
	private volatile boolean shutdown = true;
    private String host = "";
    private int port = 0;
    private DataInputStream in = null;
    private Socket clientSocket = null;
    /**
     * Volatile because reconnect polls it from sender threads. A non-null value is the only signal
     * senders use to decide that a connection is usable.
     */
    private volatile DataOutputStream out = null;
    private ICalibBasicSocketReceiveActionList basicActionList = null;
    /**
     * Stays null until setProgramTransProvider is called. receive calls get() on it for END_SOCKET
     * and for every program-correction packet.
     */
    private Provider<ProgramTransPanel> programTransProvider = null;
    /**
     * Created here rather than passed in, and it receives all dual-robot message codes and results
     * from receive.
     */
    private ICalibDualRobotSocketReceiveActionList dualRobotCalib;
	private DialogCreator dialogCreator;
	private TextResource textResource;
	private Provider<RobotIdentification> robotIdentificationProvider;
	private Provider<KinematicsCalibration> kinematicsProvider;

	public CalibrationClientSocket(String host, int port, ICalibBasicSocketReceiveActionList basicActionList, DialogCreator dialogCreator, Provider<RobotIdentification> robotIdentificationProvider, Provider<KinematicsCalibration> kinematicsProvider, TextResource textResource) {
        this.host = host;
        this.port = port;
		this.dualRobotCalib = new DualRobotCalibState();
        this.basicActionList = basicActionList;
        this.dialogCreator = dialogCreator;
		this.robotIdentificationProvider = robotIdentificationProvider;
		this.kinematicsProvider = kinematicsProvider;
		this.textResource = textResource;
	}

	/**
	 * Must be set before the server sends END_SOCKET or any program-correction packet, because
	 * receive dereferences the provider without a null check.
	 */
	public void setProgramTransProvider(Provider<ProgramTransPanel> programTransProvider) {
		this.programTransProvider = programTransProvider;
	}

    public DataInputStream getIn() {
		return this.in;
	}

    public DataOutputStream getOut() {
		return this.out;
	}

	/**
	 * Setting true stops run only after the current connection's read loop has ended and the
	 * following 100 ms pause has elapsed.
	 */
	public void setShutdown(boolean shutdown) {
		this.shutdown = shutdown;
	}

	/**
	 * Outer loop: connect, publish streams, read packets until receive returns false, close,
	 * pause, then repeat until shutdown is set.
	 */
	@Override
	public void run() {
		this.shutdown = false;

		// Handle multiple connections if server restarts
		while (this.shutdown == false) {
			// Connect to server - If it fails, the socket is set to null
			try {
				// When the server is down this throws, and the socket is set to null. The loop
				// then pauses 100 ms and retries, which gives about ten attempts per second.
				this.clientSocket = new Socket(this.host, this.port);
			}
			catch (Exception e) {
				// Connection failed with server
				this.clientSocket = null;
			}

			if (this.clientSocket != null) {
				// Get streams for socket communication
				try {
					// Assigning out here is what releases senders waiting in reconnect, so
					// requests can only go out after this step.
					this.in = new DataInputStream(this.clientSocket.getInputStream());
                    this.out = new DataOutputStream(this.clientSocket.getOutputStream());
				}
				catch (Exception e) {
					// IO exception
					this.in = null;
                    this.out = null;

					// Error
					Log.error("DataInput/OutputStream failed");
				}

				// Handle receiving loop
                while (this.clientSocket.isConnected() && receive(CalibCommProtocol.receiveInt(this.in))) {
                }

				// Closes both streams and the socket in order. An exception from any of them skips
				// the rest and is only logged.
				try {
					this.in.close();
					this.out.close();
                    this.clientSocket.close();
					Log.error("socket closed");
				}
				catch (Exception e) {
					// IO exception
					Log.error("socket connection failed2");
				}


				// Clearing out makes reconnect wait for the next connection instead of writing to
				// a closed stream.
				this.in = null;
				this.out = null;
			}

			/* sleep for 0.1 sec */
			try { sleep(100); }
			catch (InterruptedException e) {}
		}
	}

	@Override
	protected void finalize() throws Throwable {
		// Stop receiving thread
		this.shutdown = true;
		super.finalize();
	}

	/**
	 * Reads the payload that belongs to messageType from in and acts on it. Every case must read
	 * exactly the fields the server wrote, even unused ones; otherwise the next type int read by
	 * run would come from payload bytes. Returns false only for END_SOCKET.
	 */
	public boolean receive(int messageType) {
        // Shared scratch variables that several cases reuse. Each case assigns them before use, so
        // no value carries over between packets.
        int checksum1 = 0;
        int checksum2 = 0;
        String place1 = "";
        String place2 = "";
        double[] q1 = null;
        double[] q2 = null;
        double[] ctp = null;
        String waypointName = "";
		int messageCode = 0;
		String messageStr = "";

		Log.debug("calib receive packet type " + Integer.toHexString(messageType));
		switch (messageType) {
			// Tells the panel the socket ended and returns false. run then closes this connection
			// and reconnects unless shutdown is set.
			case END_SOCKET: {
				//Socket closed
                this.programTransProvider.get().endSocket();
				return false;
			}
			case ERROR_MESSAGE: {
				// Error messages returned str.
				String receiveMessage = CalibCommProtocol.receiveString(this.in);

				this.basicActionList.receiveErrorMessage(receiveMessage);
				break;
			}
			case WARNING_MESSAGE: {
				// Warning messages from str.
				String receiveMessage = CalibCommProtocol.receiveString(this.in);
				this.basicActionList.receiveWarningMessage(receiveMessage);
				break;
			}
			case STATUS_MESSAGE: {
				// Status messages from str
				String receiveMessage = "";
				receiveMessage = CalibCommProtocol.receiveString(this.in);
				this.basicActionList.receiveStatusMessage(receiveMessage);

				// A second string follows the status message and is discarded
				CalibCommProtocol.receiveString(this.in);
				break;
			}
			// This case and the next three read their payloads only to keep the stream aligned,
			// and discard the values.
			case CALIBRATION_LOG: {
				// Log from str
                CalibCommProtocol.receiveString(this.in);
                break;
			}
			case CALIBRATION_STATUS_CODE: {
				// Status code from int
                CalibCommProtocol.receiveInt(this.in);
                break;
			}
			case PARAMETER_LOG: {
				// Parameter log from str
				CalibCommProtocol.receiveString(this.in);
				break;
			}
			case UPDATE_ERROR: {
				// pose coordinates and error
				CalibCommProtocol.receiveIntArray(this.in);
				CalibCommProtocol.receiveDoubleArray(this.in);
				break;
			}
			// Reads a checksum, a robot name and a string array of place names, then forwards them
			// unchanged to the panel.
			case ROBOT_PLACE_LIST: {
				int checksum = CalibCommProtocol.receiveInt(this.in);
				String robotName = CalibCommProtocol.receiveString(this.in);
				String[] places = CalibCommProtocol.receiveStringArray(this.in);
                this.programTransProvider.get().receiveRobotPlace(checksum, robotName, places);
				break;
			}
			// Reads two robot/place triples (checksum, identification, place), then both joint
			// arrays, the waypoint name, ctp and the error. The waypoint name is read but not
			// forwarded.
			case KEY_PAIR_DATA: {
                checksum1 = CalibCommProtocol.receiveInt(this.in);
				RobotIdentification robotName1 = CalibCommProtocol.receiveRobotIdentification(this.in);
                place1 = CalibCommProtocol.receiveString(this.in);
                checksum2 = CalibCommProtocol.receiveInt(this.in);
				RobotIdentification robotName2 = CalibCommProtocol.receiveRobotIdentification(this.in);
                place2 = CalibCommProtocol.receiveString(this.in);
                q1 = CalibCommProtocol.receiveDoubleArray(this.in);
                q2 = CalibCommProtocol.receiveDoubleArray(this.in);
                waypointName = CalibCommProtocol.receiveString(this.in);
                ctp = CalibCommProtocol.receiveDoubleArray(this.in);
				double error = CalibCommProtocol.receiveDouble(this.in);
                this.programTransProvider.get().receiveCorrespondingKey(checksum1, robotName1, place1, q1, checksum2, robotName2, place2, q2, ctp, error);
				break;
			}
			// Builds an overview tree with four levels: root, robot pair node (matched on both
			// checksums and both identifications), place node (matched on both place names), and
			// key pair nodes. Repeated pair headers reuse existing nodes instead of adding
			// duplicates. Alongside the tree it builds a map from each q1 to its q2.
			case KEY_MAP_PAIRS: {
				HashMap<JointPositionVector, JointPositionVector> reteachedMap = new HashMap<>();
				ProgramTransOverviewRoot treeroot = new ProgramTransOverviewRoot();

				// Number of robot/place blocks that follow. Zero still delivers an empty map and
				// an empty tree to the panel.
				int robotplacePairLength = CalibCommProtocol.receiveInt(this.in);

				for (int i = 0; i < robotplacePairLength; i++) {
					checksum1 = CalibCommProtocol.receiveInt(this.in);
					RobotIdentification robotName1 = CalibCommProtocol.receiveRobotIdentification(this.in);
					place1 = CalibCommProtocol.receiveString(this.in);
					checksum2 = CalibCommProtocol.receiveInt(this.in);
					RobotIdentification robotName2 = CalibCommProtocol.receiveRobotIdentification(this.in);
					place2 = CalibCommProtocol.receiveString(this.in);

					ProgramTransOverviewRobotPairNode rp = null;

					// Linear search of the root's children for a robot pair node with the same
					// checksums and identifications. Children of any other type are skipped.
					Enumeration<?> e = treeroot.children();
					while (e.hasMoreElements()) {
						DefaultMutableTreeNode current = (DefaultMutableTreeNode) e.nextElement();
						if (!(current instanceof ProgramTransOverviewRobotPairNode)) {
							continue;
						}
						ProgramTransOverviewRobotPairNode tmpRp = (ProgramTransOverviewRobotPairNode) current;
						if (tmpRp.getChecksum1() == checksum1 && tmpRp.getChecksum2() == checksum2 && tmpRp.getRobotName1().equals(robotName1) && tmpRp.getRobotName2().equals(robotName2)) {
							rp = tmpRp;
							break;
						}
					}

					if (rp == null) {
						rp = new ProgramTransOverviewRobotPairNode(checksum1, robotName1, checksum2, robotName2);
						treeroot.add(rp);
					}

					ProgramTransOverviewPlaceNode inst = null;

					// Same search one level down, matching place nodes under the chosen robot pair
					// on both place names.
					Enumeration<?> e1 = rp.children();
					while (e1.hasMoreElements()) {
						DefaultMutableTreeNode current = (DefaultMutableTreeNode) e1.nextElement();
						if (!(current instanceof ProgramTransOverviewPlaceNode)) {
							continue;
						}
						ProgramTransOverviewPlaceNode tmpInst = (ProgramTransOverviewPlaceNode) current;
						if (tmpInst.getRobotPlace1().equals(place1) && tmpInst.getRobotPlace2().equals(place2)) {
							inst = tmpInst;
							break;
						}
					}

					if (inst == null) {
						inst = new ProgramTransOverviewPlaceNode(place1, place2);
						rp.add(inst);
					}

					// Number of key pairs in this block. Each key pair carries q1, q2, a waypoint
					// name and ctp.
					int keyPairLength = CalibCommProtocol.receiveInt(this.in);

					for (int j = 0; j < keyPairLength; j++) {
						q1 = CalibCommProtocol.receiveDoubleArray(this.in);
						q2 = CalibCommProtocol.receiveDoubleArray(this.in);
						waypointName = CalibCommProtocol.receiveString(this.in);
						ctp = CalibCommProtocol.receiveDoubleArray(this.in);

						ProgramTransOverviewKeyPairNode kp = new ProgramTransOverviewKeyPairNode(new JointPositionVector(q1), new JointPositionVector(q2), waypointName, ctp);
						inst.add(kp);

						// Keeps the first mapping for a q1. If q1 arrives twice, first with q2a
						// and then with q2b, the map holds q2a. Every key pair is still added to
						// the tree. Key matching depends on JointPositionVector's equals and
						// hashCode, because a fresh instance is used for the lookup.
						if (!reteachedMap.containsKey(new JointPositionVector(q1))) {
							reteachedMap.put(new JointPositionVector(q1), new JointPositionVector(q2));
						}
					}
				}

                // The reteached waypoint map is delivered before the tree.
                this.programTransProvider.get().receiveReteachedWaypoints(reteachedMap);
                this.programTransProvider.get().receiveKeyMap(treeroot);

				break;
			}
			// Reads both robot/place triples and the original and corrected joint position
			// vectors. The panel applies them and returns the names of waypoints it skipped.
			case ROBOT_PAIR: {
				checksum1 = CalibCommProtocol.receiveInt(this.in);
				RobotIdentification robotName1 =  CalibCommProtocol.receiveRobotIdentification(this.in);
				place1 = CalibCommProtocol.receiveString(this.in);
				checksum2 = CalibCommProtocol.receiveInt(this.in);
				RobotIdentification robotName2 = CalibCommProtocol.receiveRobotIdentification(this.in);
				place2 = CalibCommProtocol.receiveString(this.in);
				Vector<JointPositionVector> original = CalibCommProtocol.receiveJointPositionVector(this.in);
				Vector<JointPositionVector> corrected = CalibCommProtocol.receiveJointPositionVector(this.in);

				List<String> skippedWaypointNodes = this.programTransProvider.get().receiveCorrectedProgramConfigurations(checksum1, robotName1, place1, checksum2, robotName2, place2, original, corrected);

				// A null or empty result means nothing was skipped, so no log entry and no dialog.
				if (skippedWaypointNodes != null && skippedWaypointNodes.size() > 0) {
					String skippedWaypoints = StringUtils.join(skippedWaypointNodes, ", ");
					// Plural text is chosen for two or more names. For example, ["A", "B"] becomes
					// the plural text followed by "A, B".
					String message = skippedWaypointNodes.size() > 1 ? textResource.programCorrectionWaypointsSkippedPlural() : textResource.programCorrectionWaypointsSkipped();

					Log.warning(message + skippedWaypoints);

					if (skippedWaypoints.length() > MAX_LENGTH_SKIPPED_WAYPOINT_MESSAGE)
						skippedWaypoints = skippedWaypoints.substring(0, MAX_LENGTH_SKIPPED_WAYPOINT_MESSAGE) + "...";

					dialogCreator.showWarningMessageDialog(new WarningMessage(textResource.programCorrection(), message + skippedWaypoints), null);
				}

				break;
			}
			// Only logged at debug level; nothing else uses it.
			case PROGRAM_CORRECTION_STATUS_MESSAGE: {
				String message = CalibCommProtocol.receiveString(this.in);
				Log.debug("Program Correction status message: " + message);
				break;
			}
			// Reads code, id, title and text. Code 1 shows a plain message, code 2 asks the user
			// to proceed or abort and sends the answer tagged with id, and any other code is
			// ignored after its fields have been read.
			case DUAL_ROBOT_CALIBRATION_POPUP_MESSAGE: {
				messageCode = CalibCommProtocol.receiveInt(this.in);
				final int id = CalibCommProtocol.receiveInt(this.in);
				final String messageTitle = CalibCommProtocol.receiveString(this.in);
				messageStr = CalibCommProtocol.receiveString(this.in);

				switch (messageCode) {
					case 1:
						dialogCreator.showMessageDialog(new DialogMessage(messageTitle, messageStr), MessageDialogType.MESSAGE, null);
						break;
					case 2: {
						showConfirmationDialog(id, messageTitle, messageStr);
						break;
					}
					default:
						break;
				}
				break;
			}
			// Passes the code and text to the dual-robot calibration state.
			case DUAL_ROBOT_CALIBRATION: {
				messageCode = CalibCommProtocol.receiveInt(this.in);
				messageStr = CalibCommProtocol.receiveString(this.in);
                this.dualRobotCalib.receiveMessageCode(messageCode, messageStr);

                Log.debug("Dual Robot Calib socket receive messageCode '0x" + Integer.toHexString(messageCode) + "' with string: '" + messageStr
						+ "'");
				break;
			}
			// Reads a code followed by eight doubles in this fixed order and wraps them in one
			// CalibrationResult for the dual-robot state.
			case DUAL_ROBOT_RESULTS: {
				messageCode = CalibCommProtocol.receiveInt(this.in);
				double meanPos = CalibCommProtocol.receiveDouble(this.in);
				double meanRot = CalibCommProtocol.receiveDouble(this.in);
				double stdPos = CalibCommProtocol.receiveDouble(this.in);
				double stdRot = CalibCommProtocol.receiveDouble(this.in);
				double maxPos = CalibCommProtocol.receiveDouble(this.in);
				double maxRot = CalibCommProtocol.receiveDouble(this.in);
				double refDist = CalibCommProtocol.receiveDouble(this.in);
				double refTol = CalibCommProtocol.receiveDouble(this.in);
                this.dualRobotCalib
						.receiveResults(messageCode, new CalibrationResult(meanPos, meanRot, stdPos, stdRot, maxPos, maxRot, refDist, refTol));
				break;
			}
			// The payload size is unknown for this type, so only bytes already buffered in the
			// stream are discarded. Any bytes of this packet that arrive later will be read as a
			// new packet type.
			default: {
				// Unexpected package type from server, don't know the contents
				Log.error("Calib socket receive unexpected packet type: " + messageType);

				// Go through the contents until the stream of bytes are emptied
				try {
					while (in.available() > 0) {
						in.readByte();
					}
				}
				catch(Exception e) {
					// IO exception
					Log.error("sendInt failed");
				}
			}
		}

		return true;
	}

	/**
	 * The server's id is set on the dialog and echoed in the reply, so the response can be tied to
	 * the popup that asked for it. OK sends PROCEED_COMMAND (1), and Cancel sends ABORT_COMMAND
	 * (2).
	 */
	void showConfirmationDialog(int id, String title, String message) {
		ConfirmationMessage confirmationMessage = new ConfirmationMessage(title, message, "Proceed >", "Abort Calibration");
		confirmationMessage.setId(id);
		ConfirmationDialogListener okCancelDialogListener = new ConfirmationDialogListener() {
			@Override
			public void onOkClicked() {
				sendPopupDialogResponse(id, CalibrationClientSocket.PROCEED_COMMAND);
			}

			@Override
			public void onCancelClicked() {
				sendPopupDialogResponse(id, CalibrationClientSocket.ABORT_COMMAND);
			}
		};
		dialogCreator.showConfirmationDialog(confirmationMessage, okCancelDialogListener);
	}

    /**
     * Returns false before the first successful connect and after a connect attempt fails.
     */
    @Override
	public boolean isConnected() {
		if (this.clientSocket == null)
			return false;

		return this.clientSocket.isConnected();
	}

    /**
     * Does not open a socket itself. It returns true at once if out is set, and otherwise polls
     * for up to 300 ms for run to set it. Synchronized, so concurrent senders wait one after
     * another; each request is dropped when this returns false.
     */
    public synchronized boolean reconnect() {
		if (this.out != null) {
			return true;
		}
		boolean connectionOk = Waiting.until(new Waiting.ItHappens() {
			public boolean itHappened() {
				return out != null;
			}
		}, 300, TimeUnit.MILLISECONDS);

		if (!connectionOk) {
			Log.error("Socket connection to calibration backend failed");
		}

		return connectionOk;
	}

    /**
     * Sends command code 16 with no payload, and only when a connection is available.
     */
    @Override
	public void sendQuitRequest() {
        if (this.reconnect()) {
            CalibCommProtocol.sendCommand(16, this.out);
        }
	}

    /**
     * Sends code 1025 with the checksum and robot identification.
     */
    @Override
	public void sendPacketProgramTrans_ListRobotPlaneRequest(int checksum, RobotIdentification robotName) {
		if (this.reconnect()) {
			CalibCommProtocol.sendPacketWithIntAndString(1025, checksum, robotName, this.out);
		}
	}

    @Override
	public void sendPacketProgramTrans_AddRobotPlace(int checksum, RobotIdentification robotName, String placename) {
		if (this.reconnect()) {
			CalibCommProtocol.sendPacketWithIntAnd2Strings(1026, checksum, robotName, placename, this.out);
		}
	}

    /**
     * After removing a place, asks for the key pair map again through updateReteachedWaypoints.
     * The add and remove key pair methods below do the same.
     */
    @Override
	public void sendPacketProgramTrans_RemoveRobotPlace(int checksum, RobotIdentification robotName, String placename) {
		if (this.reconnect()) {
			CalibCommProtocol.sendPacketWithIntAnd2Strings(1027, checksum, robotName, placename, this.out);
			updateReteachedWaypoints();
		}
	}

    @Override
	public void sendPacketProgramTrans_AddKeyPair(int checksum1, RobotIdentification robotName1, String placename1, double[] q1,
												  int checksum2, RobotIdentification robotName2, String placename2, double[] q2, String name, double[] ctp) {
		if (this.reconnect()) {
			CalibCommProtocol.sendPacketWithKeyPair(1028, checksum1, robotName1, placename1, q1, checksum2, robotName2, placename2, q2, name, ctp, this.out);
			updateReteachedWaypoints();
		}
	}

    @Override
	public void sendPacketProgramTrans_RemoveKeyPair(int checksum1, RobotIdentification robotName1, String placename1, double[] q1, int checksum2, RobotIdentification robotName2, String placename2, double[] q2) {
		if (this.reconnect()) {
			// The packet layout includes a name and ctp, so this fills them with an empty string
			// and six zeros.
			CalibCommProtocol.sendPacketWithKeyPair(1029, checksum1, robotName1, placename1, q1, checksum2, robotName2, placename2, q2, "", new double[] {0,0,0,0,0,0}, this.out);
			updateReteachedWaypoints();
		}
	}

	/**
	 * Uses the merged checksum from kinematics and the current robot identification. It goes
	 * through sendPacketProgramTrans_KeyPairMapRequest, so it calls reconnect a second time.
	 */
	private void updateReteachedWaypoints() {
		sendPacketProgramTrans_KeyPairMapRequest(kinematicsProvider.get().getMergedChecksumIfValid(), robotIdentificationProvider.get());
	}

    @Override
	public void sendPacketProgramTrans_CorrespondingKeyRequest(int checksum1, RobotIdentification robotName1, String placename1, double[] q1, int checksum2, RobotIdentification robotName2, String placename2) {
		if (this.reconnect()) {
			// Sends q2 and ctp as null and the name as empty.
			CalibCommProtocol.sendPacketWithKeyPair(1030,checksum1, robotName1, placename1, q1, checksum2, robotName2, placename2, null, "", null, this.out);
		}
	}

    @Override
	public void sendPacketProgramTrans_KeyPairMapRequest(int checksum, RobotIdentification robotIdentification) {
		if (this.reconnect()) {
			CalibCommProtocol.sendPacketWithIntAndString(1031, checksum, robotIdentification, this.out);
		}
	}

    @Override
	public void sendPacketProgramTrans_save() {
		if (this.reconnect()) {
			CalibCommProtocol.sendCommand(1032, this.out);
		}
	}

    @Override
	public void sendPacketProgramTrans_CorrectProgramRequest(String place1, String place2, ProgramRootNode progModel) {
		// Passes the program model, the robot identification and the kinematics calibration, so
		// that CalibCommProtocol can build the correction request.
		if (this.reconnect()) {
			CalibCommProtocol.sendCorrectProgramRequest( 1033, place1, place2, progModel, robotIdentificationProvider.get(), this.out, kinematicsProvider.get());
		}
	}

	// DUAL ROBOT
    public void sendPackeDualcalib_disconnectResetAndFlushRequest() {
        if (this.reconnect()) {
			CalibCommProtocol.sendCommand(1293, this.out);
        }
	}

    @Override
	public void sendPackeDualcalib_setHostNameRequest(String hostnameRobot1, String hostnameRobot2) {
        if (this.reconnect()) {
			CalibCommProtocol.sendPacketWith2Strings(1281, hostnameRobot1, hostnameRobot2, this.out);
        }
	}

    public void sendPackeDualcalib_sendStopRequest() {
        if (this.reconnect()) {
			CalibCommProtocol.sendCommand(1282, this.out);
        }
	}

    public void sendPackeDualcalib_sendStartManualRequest() {
        if (this.reconnect()) {
			CalibCommProtocol.sendCommand(1283, this.out);
        }
	}

    /**
     * The argument is sent together with code 1284, as is the argument with code 1285 in the next
     * method.
     */
    public void sendPackeDualcalib_sendStartAutoRequest(int argument) {
        if (this.reconnect()) {
			CalibCommProtocol.sendCommand(1284, argument, this.out);
        }
	}

    public void sendPackeDualcalib_sendStartCalibRequest(int argument) {
        if (this.reconnect()) {
			CalibCommProtocol.sendCommand(1285, argument, this.out);
        }
	}

    public void sendPackeDualcalib_sendSaveCalibRequest() {
        if (this.reconnect()) {
			CalibCommProtocol.sendCommand(1286, this.out);
        }
	}

    public void sendPackeDualcalib_sendApplyCalibRequest() {
        if (this.reconnect()) {
			CalibCommProtocol.sendCommand(1287, this.out);
        }
	}

    public void sendPackeDualcalib_sendStartAutoConnectRobotsRequest() {
        if (this.reconnect()) {
			CalibCommProtocol.sendCommand(1288, this.out);
        }
	}

    public void sendPackeDualcalib_sendZeroHome() {
        if (this.reconnect()) {
			CalibCommProtocol.sendCommand(1289, this.out);
        }
	}

    /**
     * Packs four flags into one int: 1 and 2 are zero home and save for robot 1, and 4 and 8 are
     * the same for robot 2. For example, zeroHomeRobot1 and saveCalibrationRobot2 give 1 | 8 = 9.
     */
    public void sendPackeDualcalib_sendSaveAndZeroParameterRequest(boolean zeroHomeRobot1, boolean saveCalibrationRobot1, boolean zeroHomeRobot2, boolean saveCalibrationRobot2) {
		// Bit flags: zero home / save calibration for robot 1 and robot 2
		int code = 0;
		code |= zeroHomeRobot1 ? 1 : 0;
		code |= saveCalibrationRobot1 ? 2 : 0;
		code |= zeroHomeRobot2 ? 4 : 0;
		code |= saveCalibrationRobot2 ? 8 : 0;


        if (this.reconnect()) {
			CalibCommProtocol.sendCommand(1292, code, this.out);
        }

	}

    public void sendPackeDualcalib_sendStartAutoDisconnectRobotsRequest() {
        if (this.reconnect()) {
			CalibCommProtocol.sendCommand(1290, this.out);
        }
	}

    /**
     * Sends the verification type's id, not the enum itself, with code 1291.
     */
    public void sendPackeDualcalib_sendStartVerificationRequest(CalibrationVerificationType verificationType) {
        if (this.reconnect()) {
			CalibCommProtocol.sendCommand(1291, verificationType.getId(), this.out);
        }
	}

	/**
	 * Sends code 1299 with the popup id and the response value, either PROCEED_COMMAND or
	 * ABORT_COMMAND.
	 */
	public void sendPopupDialogResponse(int id, int response) {
        if (this.reconnect()) {
			CalibCommProtocol.sendPacketWithTwoInts(1299, id, response, this.out);
		}
	}

    public void sendPackeDualcalib_sendSaveCalibrationToFile() {
        if (this.reconnect()) {
			CalibCommProtocol.sendCommand(1294, this.out);
        }
	}
}
