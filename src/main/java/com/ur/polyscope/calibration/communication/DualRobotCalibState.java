/*
 * Holds the dual robot calibration state as fields that the two receive methods update, one field
 * per message code, plus the calibration and control results. Each update runs under the
 * instance's monitor, then publishes the instance as the static last state and posts a Swing task
 * that hands the last state to every subscribed listener. Listeners receive the live instance, not
 * a copy, and read it through synchronized getters. The derived checks compare the control result
 * with the calibration result to decide whether the results are good enough to proceed.
 */
package com.ur.polyscope.calibration.communication;

import com.ur.polyscope.calibration.dualrobot.DualRobotCalibStateListener;
import com.ur.util.logging.Log;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import javax.swing.SwingUtilities;

/**
 * The dual robot calibration state reported by the calibration backend (packets 1297 and 1298).
 * The socket feeds it; every packet updates the state and notifies the subscribed listeners on the Swing thread.
 */
public class DualRobotCalibState implements ICalibDualRobotSocketReceiveActionList {
    // Main states: 0 not connected, 1 idle, 2 connecting, 3 running (moving or calculating)
    private static final int MAIN_STATE_NOT_CONNECTED = 0;
    /**
     * Only this value makes isMainStateInIdle return true.
     */
    private static final int MAIN_STATE_IDLE = 1;

    /**
     * Main state text restored by reset, so a fresh instance reads as not connected.
     */
    private static final String NOT_CONNECTED_TEXT = "Not connected";

    /**
     * Message codes matched by receiveMessageCode; each one sets the single field it names, except
     * RESET, which restores every field to its default.
     */
    private static final int MAIN_STATE = 0x01;
    private static final int MAIN_STATE_TEXT = 0x02;
    private static final int STEP_STATE_TEXT = 0x03;
    private static final int ROBOT1_CONNECTED = 0x04;
    private static final int ROBOT2_CONNECTED = 0x05;
    private static final int ROBOT1_STATE_TEXT = 0x06;
    private static final int ROBOT2_STATE_TEXT = 0x07;
    private static final int CHAIN_CLOSED = 0x08;
    private static final int NUMBER_OF_MEASUREMENTS = 0x09;
    private static final int NUMBER_OF_EXPECTED_MEASUREMENTS = 0x0A;
    private static final int AUTO_MOVE_STATUS = 0x0B;
    private static final int CALIBRATION_STATUS = 0x0C;
    private static final int ENOUGH_MEASUREMENTS = 0x0D;
    private static final int ROBOT1_CALIBRATION_APPLIED = 0x0E;
    private static final int ROBOT2_CALIBRATION_APPLIED = 0x0F;
    private static final int ROBOT1_IN_NEW_HOME = 0x10;
    private static final int ROBOT2_IN_NEW_HOME = 0x11;
    private static final int ROBOT1_ZERO_APPLIED = 0x12;
    private static final int ROBOT2_ZERO_APPLIED = 0x13;
    private static final int VERIFICATION_SUCCEEDED = 0x14;
    private static final int ROBOT1_CALIBRATION_SAVED = 0x15;
    private static final int ROBOT2_CALIBRATION_SAVED = 0x16;
    private static final int RESET = 0x17;

    /**
     * Result codes matched by receiveResults: 0 stores the calibration result and 1 the control
     * result.
     */
    private static final int CALIBRATION_RESULT = 0;
    private static final int CONTROL_RESULT = 1;

    // Iterating a CopyOnWriteArraySet goes over a copy, so listeners may (un)subscribe while being notified
    private static final Set<DualRobotCalibStateListener> subscribers = new CopyOnWriteArraySet<>();
    /**
     * Starts as a default instance and is only reassigned to an instance that has just handled a
     * packet, so getLastState never returns null; volatile so the Swing task sees the newest
     * assignment.
     */
    private static volatile DualRobotCalibState lastState = new DualRobotCalibState();

    /**
     * Every field below is read and written only while holding this instance's monitor.
     */
    private int mainState;
    private String mainStateText;
    private String stepStateText;
    private boolean robot1Connected;
    private boolean robot2Connected;
    private String robot1StateText;
    private String robot2StateText;
    private boolean chainClosed;
    private int numberOfMeasurements;
    private int numberOfExpectedMeasurements;
    private int autoMoveStatus;
    private int calibrationStatus;
    private boolean calibrationEnoughMeasurements;
    private int robot1CalibrationApplied;
    private int robot2CalibrationApplied;
    private boolean robot1InNewHome;
    private boolean robot2InNewHome;
    private int robot1ZeroApplied;
    private int robot2ZeroApplied;
    private boolean verificationSucceed;
    private int robot1CalibrationSaved;
    private int robot2CalibrationSaved;
    private CalibrationResult calibrationResult;
    private CalibrationResult controlResult;

    /**
     * Starting from reset gives a new instance the same defaults as one that has just received the
     * RESET code.
     */
    public DualRobotCalibState() {
        reset();
    }

    /**
     * Being a set, subscribing the same listener twice keeps one entry, so that listener is
     * notified once per update.
     */
    public static void subscribe(DualRobotCalibStateListener listener) {
        subscribers.add(listener);
    }

    public static void unsubscribe(DualRobotCalibStateListener listener) {
        subscribers.remove(listener);
    }

    public static DualRobotCalibState getLastState() {
        return lastState;
    }

    /**
     * Hands the last state to every subscriber, on the Swing thread.
     */
    public static void notifyAllSubscribers() {
        // The task reads the last state when it runs, not when it is posted, so if two packets
        // arrive before it runs, both tasks deliver the newest state.
        SwingUtilities.invokeLater(() -> {
            DualRobotCalibState state = getLastState();
            for (DualRobotCalibStateListener listener : subscribers) {
                listener.handleDualRobotCalibState(state);
            }
        });
    }

    @Override
    public void receiveMessageCode(int messageCode, String message) {
        // Writing under the monitor means a getter never sees a reset half done; publishing and
        // notifying follow after the lock is released.
        synchronized (this) {
            switch (messageCode) {
                case MAIN_STATE:
                    // Numeric codes go through toInt, so a malformed number stores 0 instead of
                    // throwing.
                    mainState = toInt(message);
                    break;
                case MAIN_STATE_TEXT:
                    mainStateText = message;
                    break;
                case STEP_STATE_TEXT:
                    stepStateText = message;
                    break;
                case ROBOT1_CONNECTED:
                    // Boolean codes treat any nonzero number as true: "2" gives true, while "0" or
                    // unparsable text gives false.
                    robot1Connected = toInt(message) != 0;
                    break;
                case ROBOT2_CONNECTED:
                    robot2Connected = toInt(message) != 0;
                    break;
                case ROBOT1_STATE_TEXT:
                    robot1StateText = message;
                    break;
                case ROBOT2_STATE_TEXT:
                    robot2StateText = message;
                    break;
                case CHAIN_CLOSED:
                    chainClosed = toInt(message) != 0;
                    break;
                case NUMBER_OF_MEASUREMENTS:
                    numberOfMeasurements = toInt(message);
                    break;
                case NUMBER_OF_EXPECTED_MEASUREMENTS:
                    numberOfExpectedMeasurements = toInt(message);
                    break;
                case AUTO_MOVE_STATUS:
                    autoMoveStatus = toInt(message);
                    break;
                case CALIBRATION_STATUS:
                    calibrationStatus = toInt(message);
                    break;
                case ENOUGH_MEASUREMENTS:
                    calibrationEnoughMeasurements = toInt(message) != 0;
                    break;
                case ROBOT1_CALIBRATION_APPLIED:
                    robot1CalibrationApplied = toInt(message);
                    break;
                case ROBOT2_CALIBRATION_APPLIED:
                    robot2CalibrationApplied = toInt(message);
                    break;
                case ROBOT1_IN_NEW_HOME:
                    robot1InNewHome = toInt(message) != 0;
                    break;
                case ROBOT2_IN_NEW_HOME:
                    robot2InNewHome = toInt(message) != 0;
                    break;
                case ROBOT1_ZERO_APPLIED:
                    robot1ZeroApplied = toInt(message);
                    break;
                case ROBOT2_ZERO_APPLIED:
                    robot2ZeroApplied = toInt(message);
                    break;
                case VERIFICATION_SUCCEEDED:
                    verificationSucceed = toInt(message) != 0;
                    break;
                case ROBOT1_CALIBRATION_SAVED:
                    robot1CalibrationSaved = toInt(message);
                    break;
                case ROBOT2_CALIBRATION_SAVED:
                    robot2CalibrationSaved = toInt(message);
                    break;
                case RESET:
                    reset();
                    break;
                default:
                    // An unknown code is logged in hex, for example 24 as 0x18, and changes no
                    // field, yet the subscribers are still notified below.
                    Log.warning("Dual robot calibration: unknown message code 0x" + Integer.toHexString(messageCode));
                    break;
            }
        }
        // Published even when nothing changed, so every packet leads to one notification.
        lastState = this;
        notifyAllSubscribers();
    }

    @Override
    public void receiveResults(int messageCode, CalibrationResult result) {
        synchronized (this) {
            if (messageCode == CALIBRATION_RESULT) {
                calibrationResult = result;
            } else if (messageCode == CONTROL_RESULT) {
                controlResult = result;
            } else {
                // Any other code leaves both results unchanged but still notifies.
                Log.warning("Dual robot calibration: unknown result code " + messageCode);
            }
        }
        lastState = this;
        notifyAllSubscribers();
    }

    /**
     * Clearing both results makes doesCalibAndControlMatch and the reference distance check false
     * until fresh results arrive. It is called only from the constructor and from inside the
     * synchronized block of receiveMessageCode.
     */
    private void reset() {
        mainState = MAIN_STATE_NOT_CONNECTED;
        mainStateText = NOT_CONNECTED_TEXT;
        stepStateText = "";
        robot1Connected = false;
        robot2Connected = false;
        robot1StateText = "";
        robot2StateText = "";
        chainClosed = false;
        numberOfMeasurements = 0;
        numberOfExpectedMeasurements = 0;
        autoMoveStatus = 0;
        calibrationStatus = 0;
        calibrationEnoughMeasurements = false;
        robot1CalibrationApplied = 0;
        robot2CalibrationApplied = 0;
        robot1InNewHome = false;
        robot2InNewHome = false;
        robot1ZeroApplied = 0;
        robot2ZeroApplied = 0;
        verificationSucceed = false;
        robot1CalibrationSaved = 0;
        robot2CalibrationSaved = 0;
        calibrationResult = null;
        controlResult = null;
    }

    /**
     * Trims before parsing, so " 3 " gives 3; null or non-numeric text is logged and gives 0,
     * which reads as false for the boolean codes.
     */
    private static int toInt(String message) {
        try {
            return Integer.parseInt(message.trim());
        } catch (NumberFormatException | NullPointerException e) {
            Log.warning("Dual robot calibration: not a number '" + message + "'");
            return 0;
        }
    }

    public synchronized int getMainState() {
        return mainState;
    }

    public synchronized boolean isMainStateInIdle() {
        return mainState == MAIN_STATE_IDLE;
    }

    public synchronized String getMainStateText() {
        return mainStateText;
    }

    public synchronized String getStepStateText() {
        return stepStateText;
    }

    public synchronized String getRobot1StateText() {
        return robot1StateText;
    }

    public synchronized String getRobot2StateText() {
        return robot2StateText;
    }

    public synchronized boolean isRobot1Connected() {
        return robot1Connected;
    }

    public synchronized boolean isRobot2Connected() {
        return robot2Connected;
    }

    /**
     * True only after both robot connection codes have reported a nonzero value and no reset has
     * followed.
     */
    public synchronized boolean areBothRobotsConnected() {
        return robot1Connected && robot2Connected;
    }

    public synchronized boolean isChainClosed() {
        return chainClosed;
    }

    public synchronized int getNumberOfMeasurements() {
        return numberOfMeasurements;
    }

    public synchronized int getNumberOfExpectedMeasurements() {
        return numberOfExpectedMeasurements;
    }

    public synchronized int getAutoMoveStatus() {
        return autoMoveStatus;
    }

    public synchronized int getCalibrationStatus() {
        return calibrationStatus;
    }

    public synchronized boolean isCalibrationEnoughMeasurements() {
        return calibrationEnoughMeasurements;
    }

    /**
     * @return the calibration result, or null when none has been received
     */
    public synchronized CalibrationResult getCalibratioResult() {
        return calibrationResult;
    }

    /**
     * @return the control result, or null when none has been received
     */
    public synchronized CalibrationResult getControlResult() {
        return controlResult;
    }

    /**
     * The control's mean deviations must not exceed the calibration's max deviations.
     */
    public synchronized boolean doesCalibAndControlMatch() {
        // Both comparisons are inclusive, and the result is false while either result is missing.
        // Example: calibration max 0.002 m and 0.01 rad with control mean 0.0015 m and 0.005 rad
        // gives true; a control mean of 0.003 m gives false.
        return calibrationResult != null && controlResult != null
                && controlResult.getMeanPos() <= calibrationResult.getMaxPos()
                && controlResult.getMeanRot() <= calibrationResult.getMaxRot();
    }

    public synchronized boolean isReferenceDistanceWithinToleranceRange() {
        // Uses the size of the error, so a negative error counts the same: -0.0004 m against a
        // tolerance of 0.0005 m passes, and -0.0006 m fails. False without a control result.
        return controlResult != null && Math.abs(controlResult.getRefDist()) <= controlResult.getRefTol();
    }

    public synchronized boolean areAllResultsOkToProceed() {
        // The monitor is reentrant, so both checks run under the same lock and judge the same pair
        // of results.
        return doesCalibAndControlMatch() && isReferenceDistanceWithinToleranceRange();
    }

    /**
     * Returns the integer exactly as received, which is 0 after a reset or after unparsable text;
     * the same holds for the applied, saved and zero getters below.
     */
    public synchronized int isRobot1CalibrationIsApplied() {
        return robot1CalibrationApplied;
    }

    public synchronized int isRobot2CalibrationIsApplied() {
        return robot2CalibrationApplied;
    }

    public synchronized int isRobot1CalibrationIsSaved() {
        return robot1CalibrationSaved;
    }

    public synchronized int isRobot2CalibrationIsSaved() {
        return robot2CalibrationSaved;
    }

    public synchronized int isRobot1ZeroIsApplied() {
        return robot1ZeroApplied;
    }

    public synchronized int isRobot2ZeroIsApplied() {
        return robot2ZeroApplied;
    }

    public synchronized boolean isRobot1InNewHome() {
        return robot1InNewHome;
    }

    public synchronized boolean isRobot2InNewHome() {
        return robot2InNewHome;
    }

    public synchronized boolean isVerificationSucceed() {
        return verificationSucceed;
    }
}
