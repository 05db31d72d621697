/*
 * Runs a two-robot calibration wizard as a Swing card panel. The user picks how the robots
 * connect, then the robots are networked and joined at their tool flanges, measurements are
 * collected, and a calibration is computed, applied, verified and saved. Progress is kept in two
 * step counters, one for the automatic routine and one for the manual routine. Each state pushed
 * to handleDualRobotCalibState refreshes the controls and advances the active counter once the
 * reported state meets the current step's condition; every advance calls notifyAllSubscribers so
 * the new step gets drawn. setMainCalibration must run first, because it builds the components and
 * supplies the socket that every command goes through.
 */
package com.ur.polyscope.calibration.dualrobot;

import com.ur.lang.Defense;
import com.ur.monitor.model.JointPositionVector;
import com.ur.move.automove.AutoMoveTab;
import com.ur.polyscope.calibration.AssignIP;
import com.ur.polyscope.calibration.MainCalibration;
import com.ur.polyscope.calibration.communication.DualRobotCalibState;
import com.ur.polyscope.calibration.internal.TextResource;
import com.ur.swing.CardPanel;
import com.ur.swing.URFontFactory;
import com.ur.swing.ViewContext;
import com.ur.swing.dialog.ConfirmationDialogListener;
import com.ur.swing.dialog.ConfirmationMessage;
import com.ur.swing.dialog.DialogReturnValue;
import com.ur.swing.flippable.FlippablePanel;
import com.ur.util.Waiting;
import com.ur.util.logging.Log;
import com.ur.view.Settings;
import com.ur.view.constants.comm.CalibrationVerificationType;

import gui.tools.DialogCreator;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.inject.Singleton;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;

import org.jdesktop.swingx.JXTitledSeparator;

/**
 * Dual robot calibration.
 */
@Singleton
public class DualRobotCalibMain extends CardPanel implements DualRobotCalibStateListener, DualRobotSelectConnectTypeCard.SetConnectionType {

    /**
     * Step numbers shared by autoStepCount and manStepCount. The code compares them with < and >=,
     * so their numeric order is part of the logic: the Home button, the lost-connection check and
     * the exit confirmation all test ranges between these values. The manual flow stops at
     * SAVING_CALIBRATION_TO_FILE (10) in manNextStep, and the automatic flow stops at COMPLETED
     * (11) in autoNextStep.
     */
    public static final int AT_BEGINNING_CONNECTED_NETWORK = 0;
    public static final int MOUNT_THE_ROBOTS = 1;
    public static final int COLLECT_INITIAL_MEASUREMENTS = 2;
    public static final int CALCULATE_INITIAL_CALIBRATION = 3;
    public static final int COLLECT_MAIN_MEASUREMENTS = 4;
    public static final int CALCULATE_FINAL_CALIBRATION = 5;
    public static final int STATISTICS_CALIBRATION = 6;
    public static final int APPLIED_CALIBRATION = 7;
    public static final int ROBOTS_ARE_DISCONNECTED = 8;
    public static final int VERIFICATION = 9;
    public static final int SAVING_CALIBRATION_TO_FILE = 10;
    public static final int COMPLETED = 11;

    /**
     * Texts shown in jLabelDescription. JLabel renders text that starts with <html> as HTML, which
     * is what gives these prompts their lists, paragraphs and bold parts.
     */
    private static final String SELECT_A_CONNECTION_TYPE_TEXT = "<html>Select a connection type:<ul><li>Choose one robot as Master and the other as Slave or</li><li>" +
            "Select Manual and connect to another robot via an IP address" + "</li></ul></html>";
    private static final String CONNECT_TO_ETHERNET_MASTER_TEXT = "<html><ol><li>Connect the two robots to a Ethernet network</li><p><li>Select" +
            " the other robot as slave and press 'Connect'</li></ol></html>";
    private static final String CONNECT_TO_ETHERNET_TEXT_ENTER_IP = "<html><ol><li>Connect the two robots to a Ethernet network</li><p><li>Connect this robot" +
            " with the other robot by entering the IP address and press 'Connect network'</li>" +
            "</ol></html>";

    private static final String MOUNT_THE_ROBOTS_TEXT = "<html>Connect robots<ol><li>Mount the robots tool flanges together.</li><p>" +
            "<li>Press \"Connect robots\" to connect the tools. <br><b>Caution: The Robots will begin to move</b>.</li><p></ol></html>";
    private static final String COLLECT_INITIAL_MEASUREMENTS_TEXT = "<html>Collect 'initial' measurements</html>";
    private static final String COLLECTING_INITIAL_MEASUREMENTS_TEXT = "<html>Collecting 'initial' measurements...</html>";
    private static final String COLLECT_MEASUREMENTS_ABORT_TEXT = "<html>Collect measurements - Aborted!<p> In wrong start position or could not find path file</html>";
    private static final String CALCULATE_INITIAL_CALIBRATION_TEXT = "<html>Calculate the 'initial' calibration</html>";
    private static final String CALCULATING_INITIAL_CALIBRATION_TEXT = "<html>Calculating the 'initial' calibration...</html>";
    private static final String COLLECT_MEASUREMENTS_TEXT = "<html>Collect measurements</html>";
    private static final String COLLECTING_MEASUREMENTS_TEXT = "<html>Collecting measurements...</html>";
    private static final String CALCULATE_CALIBRATION_TEXT = "<html>Calculate the calibration</html>";
    private static final String CALCULATING_CALIBRATION_TEXT = "<html>Calculating the calibration...</html>";
    private static final String CALIBRATION_ABORTED_TEXT = "<html>The calibration was aborted</html>";
    private static final String NOT_ENOUGH_MEASUREMENTS_TEXT = "<html>Not enough measurements collected to preform a calibration</html>";

    private static final String APPLY_THE_CALIBRATION_TEXT = "<html>Apply the calibration</html>";
    private static final String CALIBRATION_DID_NOT_SUCCEED_TEXT = "<html>The calibration did not succeed.<br>Please verify that the"
            + " robots are properly assembled and connected, and try again<p>Press 'Exit' to try again</html>";
    private static final String CALIBRATION_APPLIED_TEXT = "<html>The calibration has been applied. It will be saved permanently after successful verification.<p>Press 'Disconnect Robots' " +
            "to disconnecting the robots.</html>";
    private static final String ROBOT_HAVE_BEEN_DISCONNECTED_TEXT = "<html>The robot have been disconnected.<p>Press 'Exit' to finish or 'Correct Home Position' correct the home position.<p>" +
            "<p>It is not recommended and only optional to 'Correct joints zero angle' since this can introduces errors to existing programs if the robot was not calibrated in the first place.</html>";
    private static final String PRESS_VERIFIFY_TO_RUN_VERIFICATION_TEXT = "<html>The joints home position have been adjusted.<p>Press 'Verify' to run a verification routine</html>";
    private static final String PRESS_SAVE_TO_SAVE_CALIBRATION = "<html>Press 'Save calibration' to write calibration result to robot(s)</html>";
    private static final String MOUNT_TOOL_FLANGES_TEXT = "<html>Important<ol>" +
            "<li>Mount the tool flanges of the robots together.</li><p><li>Confirm that the robots tools " +
            "is mounted together.</li></ol></html>";
    private static final String COLLECT_MEASUREMENT_DATA_TEXT = "<html>Collect measurement data<ol><li>Press 'Make them Moveable' to toggle the freedrive" +
            " mode in both robots.</li><p><li>Move the chain in various positions as different as possible.</li></ol></html>";
    private static final String CALIBRATE_ROBOTS_INFO_TEXT = "<html>Calibrate robots<ol><li>Press 'Calibrate' to start the calibration process using the measurements collected.</li><p>" +
            "<li>Press 'Apply' to activate the new calibration to the robot controllers.</li><li>Press 'Save' to override the old default with the new calibration.</li></ol></html>";
    /**
     * Shown by handleDualRobotCalibState when robot 2 is reported as not connected while either
     * step counter is between AT_BEGINNING_CONNECTED_NETWORK and COMPLETED. No step logic runs in
     * that case until the connection returns.
     */
    private static final String CONNECTION_TO_ROBOT_LOST = "<html>Connection between the robots is lost. <br>Fix the issue to resume the process or press Exit to abort.</html>";
    /**
     * Step value before any network connection exists. It is one below
     * AT_BEGINNING_CONNECTED_NETWORK, so the first increment in autoNextStep or manNextStep lands
     * on step 0. Both counters start here, and every reset path sets them back to it.
     */
    private static final int NOT_STARTED_NO_NETWORK = -1;

    /**
     * Holds the status cards (connection status and calibration result) inside jPanelStatus; each
     * step picks which of the two is shown.
     */
    private final FlippablePanel flStatusPanel = new FlippablePanel();
    /**
     * Holds the step cards inside jPanelCalib. Back-button handling checks the class of its
     * current card, so switching cards also changes what Back does.
     */
    private final FlippablePanel flStepPanel = new FlippablePanel();
    private final TextResource textResource;
    private final DialogCreator dialogCreator;
    private URFontFactory fontFactory;
    /**
     * Null until setMainCalibration runs. All commands to the robots go through its socket, and
     * the step cards built in initComponents receive it too.
     */
    private MainCalibration mainCalibWindow = null;
    private DualRobotConnectionStatusCard connectionStatusCard = null;
    private DualRobotConnectCard connectionCard = null;
    private DualRobotSelectRoutineCard routineCard = null;
    private DualRobotCalibrationResultCard calibResultCard = null;
    /**
     * Current step of the manual routine: one of the step constants or NOT_STARTED_NO_NETWORK. It
     * only drives the display when routine selection is enabled and the manual routine is chosen.
     */
    private int manStepCount = -1;
    /**
     * Current step of the automatic routine. updateAutoState uses it whenever routine selection is
     * off, the robots are not both connected, or the auto routine is chosen.
     */
    private int autoStepCount = -1;
    /**
     * Set through set() by the select-connection-type card. While it is UNSELECTED, enter() shows
     * the connection-type prompt again, and showConnectionCard shows the selection card.
     */
    private ConnectionType connectionType = ConnectionType.UNSELECTED;
    /**
     * The four checkboxes are always sent together by sendHomeAndSaveChoice. Each one is enabled
     * only while the matching flag in the latest state is 0.
     */
    private JCheckBox jCheckBoxRobot1CorrectHomePosition;
    private JCheckBox jCheckBoxRobot1SaveCalibration;
    private JCheckBox jCheckBoxRobot2CorrectHomePosition;
    private JCheckBox jCheckBoxRobot2SaveCalibration;
    private JLabel jLabelDescription;
    private JPanel jPanelSettings;
    private JPanel jPanelStatus;
    private JButton backButton;
    private JButton homeButton;

    /**
     * Only stores dependencies. No Swing components exist until setMainCalibration calls
     * initComponents, so the panel cannot be shown before then.
     */
    @Inject
    public DualRobotCalibMain(ViewContext viewContext, DialogCreator dialogCreator) {
        this.fontFactory = viewContext.getFontFactory();
        textResource = viewContext.getTextResource(TextResource.class);
        this.dialogCreator = dialogCreator;
    }

    /**
     * Builds the components before subscribing, so the first state callback finds every field it
     * touches already created. initComponents passes mainCalibWindow to several cards, which is
     * why the assignment must come first.
     */
    public void setMainCalibration(MainCalibration mainCalibration) {
        this.mainCalibWindow = mainCalibration;
        initComponents();
        DualRobotCalibState.subscribe(this);
    }

    /**
     * Forwards the enter hook to the active card of both flippable panels, so the visible cards
     * get it as well. The prompt is set again only while no connection type has been chosen.
     */
    @Override
    public void enter(Object o) {
        super.enter(o);
        flStepPanel.enterActiveChild(o);
        flStatusPanel.enterActiveChild(o);

        if (connectionType == ConnectionType.UNSELECTED) {
            jLabelDescription.setText(SELECT_A_CONNECTION_TYPE_TEXT);
        }
    }

    /**
     * Mirrors enter: both active child cards are exited before the panel itself.
     */
    @Override
    public Object exit() {
        flStepPanel.exitActiveChild();
        flStatusPanel.exitActiveChild();
        return super.exit();
    }

    public DualRobotSelectRoutineCard getRoutineCard() {
        return routineCard;
    }

    /**
     * Only sends the request. Any step change follows later, from the state the robots report back
     * through handleDualRobotCalibState.
     */
    public void sendCommandAutoDisconnect() {
        mainCalibWindow.getSocket().sendPackeDualcalib_sendStartAutoDisconnectRobotsRequest();
    }

    public void sendCommandZero() {
        mainCalibWindow.getSocket().sendPackeDualcalib_sendZeroHome();
    }

    public void sendCommandVerification(CalibrationVerificationType verificationType) {
        mainCalibWindow.getSocket().sendPackeDualcalib_sendStartVerificationRequest(verificationType);
    }

    public void sendCommandSaveCalibrationToFile() {
        mainCalibWindow.getSocket().sendPackeDualcalib_sendSaveCalibrationToFile();
    }

    /**
     * Refuses to advance while the main state is not idle, or once the counter has reached
     * COMPLETED. After the increment, notifyAllSubscribers tells subscribers again, this panel
     * included, so the new step gets drawn. Example: at step 2 with auto-move status 2, the
     * counter becomes 3 and the next update shows the initial-calibration text.
     */
    private void autoNextStep(DualRobotCalibState status) {
        //Not allow changing step when robot is running
        if (status.isMainStateInIdle() && autoStepCount < COMPLETED) {
            autoStepCount++;
            DualRobotCalibState.notifyAllSubscribers();
        }
    }

    /**
     * Moves the automatic flow back according to the current step. At -1 it only restores the
     * prompt and returns early, skipping the stop request and the notify. Step 0 resets to before
     * the network, and step 1 goes back to step 0. Step 2 goes back to step 1 only when no
     * measurements exist yet, and it also asks the robots to auto-connect again. Any other step
     * leaves the counter unchanged.
     */
    private void autoPrevStep() {
        switch (autoStepCount) {
            case NOT_STARTED_NO_NETWORK:
                jLabelDescription.setText(SELECT_A_CONNECTION_TYPE_TEXT);
                return;
            case AT_BEGINNING_CONNECTED_NETWORK:
                atBeginningConnectedNetwork();
                showConnectionCard();
                break;
            case MOUNT_THE_ROBOTS:
                mountRobots();
                showConnectionCard();
                break;
            case COLLECT_INITIAL_MEASUREMENTS:
                if (DualRobotCalibState.getLastState().getNumberOfMeasurements() == 0) {
                    autoStepCount = MOUNT_THE_ROBOTS;
                    mainCalibWindow.getSocket().sendPackeDualcalib_sendStartAutoConnectRobotsRequest();
                }
                break;
            default:
                break;
        }

        // Whatever step the counter was at, a stop request is also sent when the last reported
        // main state is 3.
        if (DualRobotCalibState.getLastState().getMainState() == 3) {
            mainCalibWindow.getSocket().sendPackeDualcalib_sendStopRequest();
        }

        DualRobotCalibState.notifyAllSubscribers();
    }

    /**
     * Back from MOUNT_THE_ROBOTS. It sets the counter to step 0, sends the disconnect/reset/flush
     * request, and blocks the calling thread for 500 ms before putting the connection card into
     * reconnect mode.
     */
    private void mountRobots() {
        autoStepCount = AT_BEGINNING_CONNECTED_NETWORK;
        mainCalibWindow.getSocket().sendPackeDualcalib_disconnectResetAndFlushRequest();
        Waiting.pause(500, TimeUnit.MILLISECONDS);
        connectionCard.modeReconnect();
    }

    /**
     * Back from step 0. It tears down any master/slave network alias, flushes the robots, waits
     * 500 ms, then clears both counters and the connection type, so the next showConnectionCard
     * displays the type selection. An interrupted sleep is only logged, and the reset still
     * completes.
     */
    private void atBeginningConnectedNetwork() {
        autoStepCount = NOT_STARTED_NO_NETWORK;
        connectionCard.modeReconnect();
        doMasterSlaveDisconnect();
        mainCalibWindow.getSocket().sendPackeDualcalib_disconnectResetAndFlushRequest();
        try {
            Thread.sleep(500);
        } catch (InterruptedException ex) {
            Log.error("Interrupted while waiting for socket", ex);
        }
        autoStepCount = NOT_STARTED_NO_NETWORK;
        manStepCount = NOT_STARTED_NO_NETWORK;
        connectionType = ConnectionType.UNSELECTED;
    }

    /**
     * Package-private, so other classes in this package can call it. The same idle guard applies
     * as in autoNextStep, but the counter stops at SAVING_CALIBRATION_TO_FILE.
     */
    void manNextStep(DualRobotCalibState status) {
        //Not allow changing step when robot is running
        if (status.isMainStateInIdle() && manStepCount < SAVING_CALIBRATION_TO_FILE) {
            manStepCount++;
            DualRobotCalibState.notifyAllSubscribers();
        }
    }

    /**
     * The OK choice is labelled "Exit" and the cancel label comes from textResource. Both the
     * manual Back path and the Exit button use this message.
     */
    private ConfirmationMessage confirmDisconnectAndFlushMeasurements() {
        return new ConfirmationMessage("Warning", "You are about to disconnect and flush measurements." +
                "Do you want to continue?", "Exit", textResource.cancel());
    }

    /**
     * Decrements the manual counter, and does nothing when it is already at -1. On reaching -1, it
     * flushes right away if robot 2 is connected and no measurements exist. Otherwise it asks
     * first. Example: at step 0 with 5 measurements, the counter becomes -1 and the confirmation
     * dialog opens.
     */
    private void manPrevStep() {
        if (manStepCount == NOT_STARTED_NO_NETWORK) {
            return;
        }
        manStepCount--;
        if (DualRobotCalibState.getLastState().getMainState() == 3) {
            mainCalibWindow.getSocket().sendPackeDualcalib_sendStopRequest();
        }

        if (manStepCount == NOT_STARTED_NO_NETWORK) {
            if (DualRobotCalibState.getLastState().isRobot2Connected() && DualRobotCalibState.getLastState().getNumberOfMeasurements() == 0) {
                mainCalibWindow.getSocket().sendPackeDualcalib_disconnectResetAndFlushRequest();
            } else {
                manPrevStepDialogHandler();
            }
        }

        DualRobotCalibState.notifyAllSubscribers();
    }

    /**
     * OK sends the flush. Any other answer sets the counter back to
     * AT_BEGINNING_CONNECTED_NETWORK, which undoes the decrement manPrevStep has already made.
     */
    private void manPrevStepDialogHandler() {
        ConfirmationDialogListener listener = new ConfirmationDialogListener() {
            @Override
            public void onClick(DialogReturnValue returnValue) {
                if (returnValue == DialogReturnValue.OK) {
                    mainCalibWindow.getSocket().sendPackeDualcalib_disconnectResetAndFlushRequest();
                } else {
                    manStepCount = AT_BEGINNING_CONNECTED_NETWORK;
                }
            }
        };
        ConfirmationMessage m = confirmDisconnectAndFlushMeasurements();
        dialogCreator.showConfirmationDialog(m, listener);
    }

    /**
     * Back is never enabled on the connection-type card. Elsewhere it is enabled on the connect
     * card, at auto step 0 or 1, or at auto step 2 when the chain is closed and no measurements
     * exist. Because && binds tighter than ||, the last three tests form one condition.
     * manStepCount plays no part in this check.
     */
    private boolean isBackButtonEnabledInCurrentState() {
        boolean autoBackButton = flStepPanel.getCurrentCard() instanceof DualRobotConnectCard || autoStepCount == AT_BEGINNING_CONNECTED_NETWORK || autoStepCount == MOUNT_THE_ROBOTS ||
                                autoStepCount == COLLECT_INITIAL_MEASUREMENTS && DualRobotCalibState.getLastState().isChainClosed() &&
                                        DualRobotCalibState.getLastState().getNumberOfMeasurements() == 0;
        boolean notInConnectTypeCard = !(flStepPanel.getCurrentCard() instanceof DualRobotSelectConnectTypeCard);
        return notInConnectTypeCard && autoBackButton;
    }

    /**
     * Called after each state update, after set(), and after every Back press.
     */
    private void updateBackButton() {
        backButton.setEnabled(isBackButtonEnabledInCurrentState());
    }



    private void updateHomeButton() {
        homeButton.setEnabled(homeButtonBeEnabled());
    }
    /**
     * Home stays usable only while both counters are below COLLECT_INITIAL_MEASUREMENTS or at
     * ROBOTS_ARE_DISCONNECTED and above. Example: auto 1 with manual -1 enables it, while auto 4
     * disables it whatever the manual counter is.
     */
    private boolean homeButtonBeEnabled() {
        return (autoStepCount < COLLECT_INITIAL_MEASUREMENTS || autoStepCount >= ROBOTS_ARE_DISCONNECTED) &&
                (manStepCount < COLLECT_INITIAL_MEASUREMENTS || manStepCount >= ROBOTS_ARE_DISCONNECTED);
    }

    /**
     * Runs for every state update. It refreshes checkboxes, Back, the routine card and Home first,
     * then checks the connection, then hands the state to the manual or automatic step logic.
     */
    @Override
    public void handleDualRobotCalibState(DualRobotCalibState status) {

        // The flags are ints: 0 leaves the checkbox editable, and any other value disables it.
        jCheckBoxRobot1SaveCalibration.setEnabled(status.isRobot1CalibrationIsSaved() == 0);
        jCheckBoxRobot2SaveCalibration.setEnabled(status.isRobot2CalibrationIsSaved() == 0);
        jCheckBoxRobot1CorrectHomePosition.setEnabled(status.isRobot1ZeroIsApplied() == 0);
        jCheckBoxRobot2CorrectHomePosition.setEnabled(status.isRobot2ZeroIsApplied() == 0);

        updateBackButton();

        routineCard.updateCard(status);

        updateHomeButton();

        Log.debug("manStepCount:\t" + manStepCount + "\nautoStepCount:\t" + autoStepCount + "\nautoMoveState:\t" + status.getAutoMoveStatus());
        // While connected at step 0 of either counter, the connection card shows its connected
        // message. If robot 2 is missing while a counter is between 0 and 10, the lost-connection
        // text is shown and the early return skips all step handling.
        if (status.isRobot2Connected()) {
            if (isAutoManualStepsAtConnectedState()){
                connectionCard.setConnectStatusMessage(true);
            }
        } else if (isAutoManualStepsBetweenConnectedAndCompleteState()) {
            //disconnect screens comes here
            Log.debug("Network Disconnect detected");
            jLabelDescription.setText(CONNECTION_TO_ROBOT_LOST);
            connectionStatusCard.handleDualRobotCalibState(status);
            return;
        }
        // The manual/auto choice is read only when routine selection is enabled and both robots
        // are connected; otherwise the automatic flow runs. With selection enabled but no routine
        // chosen yet, the routine card is shown and neither counter moves.
        if (routineCard.isRoutineSelectionEnabled() && status.areBothRobotsConnected()) {
            if (routineCard.isManualRoutineSelected()) {
                updateManState(status);
            } else if (routineCard.isAutoRoutineSelected()) {
                updateAutoState(status);
            } else {
                flStepPanel.switchTo(DualRobotSelectRoutineCard.class);
            }
        } else {
            updateAutoState(status);
        }
    }

    /**
     * True when either counter is between AT_BEGINNING_CONNECTED_NETWORK and
     * SAVING_CALIBRATION_TO_FILE inclusive, the range in which losing robot 2 counts as a lost
     * connection.
     */
    private boolean isAutoManualStepsBetweenConnectedAndCompleteState() {
        return manStepCount>=AT_BEGINNING_CONNECTED_NETWORK && manStepCount < COMPLETED ||
        autoStepCount>=AT_BEGINNING_CONNECTED_NETWORK && autoStepCount < COMPLETED;
    }

    /**
     * True when either counter sits at the first connected step.
     */
    private boolean isAutoManualStepsAtConnectedState() {
        return manStepCount == AT_BEGINNING_CONNECTED_NETWORK || autoStepCount == AT_BEGINNING_CONNECTED_NETWORK;
    }

    /**
     * Each case shows the texts and cards for its step and advances through autoNextStep once the
     * state meets that step's condition. The advance then triggers another update, which renders
     * the next case.
     */
    private void updateAutoState(DualRobotCalibState status) {
        switch (autoStepCount) {
            case NOT_STARTED_NO_NETWORK:
                notStartedNoNetwork(status);
                break;
            case AT_BEGINNING_CONNECTED_NETWORK:
                nextStepIfCondition(status, status.areBothRobotsConnected());
                break;
            case MOUNT_THE_ROBOTS:
                connectionStatusCard.showStateStepStatus(false);
                flStatusPanel.switchTo(DualRobotConnectionStatusCard.class);
                flStepPanel.switchTo(DualRobotAutoCard.class);
                jLabelDescription.setText(MOUNT_THE_ROBOTS_TEXT);
                nextStepIfCondition(status, status.isChainClosed());
                break;
            case COLLECT_INITIAL_MEASUREMENTS:
                // While the main state is busy, the "...ing" variant of the text is shown.
                // Auto-move status 2 ends this step.
                calibrationMessage(COLLECT_INITIAL_MEASUREMENTS_TEXT,COLLECTING_INITIAL_MEASUREMENTS_TEXT,status.isMainStateInIdle());
                collectMainMeasurements(status, 2);
                break;
            case CALCULATE_INITIAL_CALIBRATION:
                flStatusPanel.switchTo(DualRobotConnectionStatusCard.class);
                calibrationMessage(CALCULATE_INITIAL_CALIBRATION_TEXT,CALCULATING_INITIAL_CALIBRATION_TEXT,status.isMainStateInIdle());
                // Calibration status 2 moves on and 13 shows the aborted text; the final
                // calibration uses 4 and 3 instead.
                calculateCalibration(status, 2, 13);
                break;
            case COLLECT_MAIN_MEASUREMENTS:
                calibrationMessage(COLLECT_MEASUREMENTS_TEXT,COLLECTING_MEASUREMENTS_TEXT,status.isMainStateInIdle());
                // Auto-move status 3 ends the main collection.
                collectMainMeasurements(status, 3);
                break;
            case CALCULATE_FINAL_CALIBRATION:
                calibrationMessage(CALCULATE_CALIBRATION_TEXT,CALCULATING_CALIBRATION_TEXT,status.isMainStateInIdle());
                calculateCalibration(status, 4, 3);
                break;
            case STATISTICS_CALIBRATION:
                flStatusPanel.switchTo(DualRobotCalibrationResultCard.class);
                // The result card decides the text: a passed result shows the apply prompt, any
                // other result shows the failure text. The flow advances only when both robots
                // report a nonzero applied flag, and the auto routine is marked done first.
                calibrationMessage(APPLY_THE_CALIBRATION_TEXT,CALIBRATION_DID_NOT_SUCCEED_TEXT,calibResultCard.isResultPassed());
                if (status.isRobot1CalibrationIsApplied() > 0 && status.isRobot2CalibrationIsApplied() > 0) {
                    routineCard.autoRoutineDone();
                    autoNextStep(status);
                }
                break;
            case APPLIED_CALIBRATION:
                flStatusPanel.switchTo(DualRobotCalibrationResultCard.class);
                jLabelDescription.setText(CALIBRATION_APPLIED_TEXT);
                // Advances once both robots report being in their new home.
                nextStepIfCondition(status, status.isRobot1InNewHome() && status.isRobot2InNewHome());
                break;
            case ROBOTS_ARE_DISCONNECTED:
                flStatusPanel.switchTo(DualRobotCalibrationResultCard.class);
                jLabelDescription.setText(ROBOT_HAVE_BEEN_DISCONNECTED_TEXT);
                // Advances once both robots report their zero correction as applied.
                if (status.isRobot1ZeroIsApplied() > 0 && status.isRobot2ZeroIsApplied() > 0) {
                    autoNextStep(status);
                }
                break;
            case VERIFICATION:
                flStatusPanel.switchTo(DualRobotCalibrationResultCard.class);
                jLabelDescription.setText(PRESS_VERIFIFY_TO_RUN_VERIFICATION_TEXT);
                // Advances once the reported state says verification succeeded.
                nextStepIfCondition(status, status.isVerificationSucceed());
                break;
            case SAVING_CALIBRATION_TO_FILE:
                flStatusPanel.switchTo(DualRobotCalibrationResultCard.class);
                jLabelDescription.setText(PRESS_SAVE_TO_SAVE_CALIBRATION);
                // Advances once both robots report the calibration as saved.
                if (status.isRobot1CalibrationIsSaved() > 0 && status.isRobot2CalibrationIsSaved() > 0) {
                    autoNextStep(status);
                }
                break;
            // Final step. autoNextStep refuses to go past COMPLETED, so the counter stays here.
            // Hiding jPanelSettings is undone only by exitAndResetCalibrationProcess.
            case COMPLETED:
                jPanelStatus.setVisible(true);
                jPanelSettings.setVisible(false);
                jLabelDescription.setText("<html>The calibration was completed successfully<br>Press Exit to leave the screen</html>");
                break;
            default:
                break;
        }
    }

    /**
     * The caller passes the auto-move value that ends the step: 2 for initial measurements, 3 for
     * main measurements. Status 1 shows the abort text and keeps the counter, and any other value
     * leaves the text set by calibrationMessage.
     */
    private void collectMainMeasurements(DualRobotCalibState status, int measurementsDoneStatus) {
        if (status.getAutoMoveStatus() == measurementsDoneStatus) {
            autoNextStep(status);
        } else if (status.getAutoMoveStatus() == 1) {
            jLabelDescription.setText(COLLECT_MEASUREMENTS_ABORT_TEXT);
        }
    }

    /**
     * The done value is tested first, then the aborted value. The not-enough-measurements text
     * appears only when the status is neither, and it replaces the text set just before by
     * calibrationMessage.
     */
    private void calculateCalibration(DualRobotCalibState status,int calculationDoneStatus, int calculationAbortedStatus) {
        if (status.getCalibrationStatus() == calculationDoneStatus) {
            autoNextStep(status);
        } else if (status.getCalibrationStatus() == calculationAbortedStatus) {
            jLabelDescription.setText(CALIBRATION_ABORTED_TEXT);
        } else if (!status.isCalibrationEnoughMeasurements()) {
            jLabelDescription.setText(NOT_ENOUGH_MEASUREMENTS_TEXT);
        }
    }

    /**
     * Picks one of two texts for jLabelDescription by the flag.
     */
    private void calibrationMessage(String conditionMessage, String otherwiseMessage, boolean isCondition) {
        if (isCondition) {
            jLabelDescription.setText(conditionMessage);
        } else {
            jLabelDescription.setText(otherwiseMessage);
        }
    }

    /**
     * Advances through autoNextStep only when the step's condition holds; the idle and COMPLETED
     * guards still apply inside.
     */
    private void nextStepIfCondition(DualRobotCalibState status, boolean isCondition) {
        if (isCondition) {
            autoNextStep(status);
        }
    }

    /**
     * Auto step -1: with both robots connected the flow moves to step 0; otherwise the connection
     * card is shown again in reconnect mode.
     */
    private void notStartedNoNetwork(DualRobotCalibState status) {
        if (status.areBothRobotsConnected()) {
            autoNextStep(status);
        } else {
            connectionCard.modeReconnect();
            showConnectionCard();
        }
    }

    /**
     * Delegates to the calibration result card, the same check STATISTICS_CALIBRATION uses to
     * choose its text.
     */
    public boolean isResultPassed() {
        return calibResultCard.isResultPassed();
    }

    /**
     * The manual card is forced first, so steps without their own card switch still show it. Only
     * steps -1 to 3 have cases. Higher manual steps fall to default, which leaves the display as
     * it was last set.
     */
    private void updateManState(DualRobotCalibState status) {
        //Update panel if card has changed
        if (!(flStepPanel.getCurrentCard() instanceof DualRobotManualCard)) {
            flStepPanel.switchTo(DualRobotManualCard.class);
        }

        switch (manStepCount) {
            case NOT_STARTED_NO_NETWORK:
                // Same logic as notStartedNoNetwork in the auto flow, but it advances the manual
                // counter.
                if (status.areBothRobotsConnected()) {
                    manNextStep(status);
                } else {
                    connectionCard.modeReconnect();
                    showConnectionCard();
                }
                break;
            case AT_BEGINNING_CONNECTED_NETWORK:
                if (status.areBothRobotsConnected()) {
                    manNextStep(status);
                }
                break;
            case MOUNT_THE_ROBOTS:
                // Unlike the auto flow, which passes false here, the manual flow asks the status
                // card to show the step status. The manual flow then waits for the close-chain
                // card instead of the chain-closed flag.
                connectionStatusCard.showStateStepStatus(true);
                flStatusPanel.switchTo(DualRobotConnectionStatusCard.class);
                flStepPanel.switchTo(DualRobotManualConfirmCloseChainCard.class);
                jLabelDescription.setText(MOUNT_TOOL_FLANGES_TEXT);
                break;
            case COLLECT_INITIAL_MEASUREMENTS:
                flStatusPanel.switchTo(DualRobotConnectionStatusCard.class);
                flStepPanel.switchTo(DualRobotManualCard.class);
                jLabelDescription.setText(COLLECT_MEASUREMENT_DATA_TEXT);
                break;
            case CALCULATE_INITIAL_CALIBRATION:
                flStatusPanel.switchTo(DualRobotCalibrationResultCard.class);
                flStepPanel.switchTo(DualRobotCalibrationCard.class);
                // Shows the calibrate/apply/save instructions when enough measurements exist, and
                // the not-enough text otherwise.
                calibrationMessage(CALIBRATE_ROBOTS_INFO_TEXT,NOT_ENOUGH_MEASUREMENTS_TEXT,status.isCalibrationEnoughMeasurements());
                break;
            default:
                break;
        }
    }

    /**
     * Read by other classes to learn the current automatic step.
     */
    public int getAutoStepCount() {
        return autoStepCount;
    }

    /**
     * Sets the counter without the idle or range guards, then notifies so the new step is drawn at
     * once.
     */
    private void setAutoStepCount(int count) {
        autoStepCount = count;
        DualRobotCalibState.notifyAllSubscribers();
    }

    /**
     * Callback from the select-connection-type card. MANUAL_IP resets the connect card. MASTER
     * adds its network alias and gives the connect card the slave's address as the peer. SLAVE
     * adds its alias and hands control to the main window's slave screen. Afterwards the matching
     * connection card is shown, the checkbox choices are sent, and Back is refreshed.
     */
    @Override
    public void set(ConnectionType ct) {
        connectionType = ct;
        switch (ct) {
            case MANUAL_IP:
                connectionCard.reset();
                break;
            case MASTER:
                ct.setUp();
                connectionCard.setAsMaster(ConnectionType.SLAVE.ip);
                break;
            case SLAVE:
                ct.setUp();
                mainCalibWindow.enterSlaveCalib();
                break;
            default:
                break;
        }
        showConnectionCard();
        sendHomeAndSaveChoice();

        updateBackButton();
    }

    /**
     * Sends all four choices in one request, in this order: robot 1 home, robot 1 save, robot 2
     * home, robot 2 save. It runs on every checkbox change and whenever a connection type is set.
     */
    private void sendHomeAndSaveChoice() {
        mainCalibWindow.getSocket().sendPackeDualcalib_sendSaveAndZeroParameterRequest(jCheckBoxRobot1CorrectHomePosition.isSelected(),
                jCheckBoxRobot1SaveCalibration.isSelected(), jCheckBoxRobot2CorrectHomePosition.isSelected(), jCheckBoxRobot2SaveCalibration.isSelected());
    }

    /**
     * SLAVE has no case, so choosing it switches no step card here; that flow continues through
     * enterSlaveCalib.
     */
    private void showConnectionCard() {
        switch (connectionType) {
            case MANUAL_IP:
                flStepPanel.switchTo(DualRobotConnectCard.class);
                jLabelDescription.setText(CONNECT_TO_ETHERNET_TEXT_ENTER_IP);
                break;
            case MASTER:
                flStepPanel.switchTo(DualRobotConnectCard.class);
                jLabelDescription.setText(CONNECT_TO_ETHERNET_MASTER_TEXT);
                break;
            case UNSELECTED:
                flStepPanel.switchTo(DualRobotSelectConnectTypeCard.class);
                jLabelDescription.setText(SELECT_A_CONNECTION_TYPE_TEXT);
                break;
            default:
                break;
        }
    }

    /**
     * Only MASTER and SLAVE bring up an alias in set(), so only they take one down. MANUAL_IP and
     * UNSELECTED are left alone.
     */
    private void doMasterSlaveDisconnect() {
        switch (connectionType) {
            case MASTER:
            case SLAVE:
                connectionType.tearDown();
                break;
            default:
                break;
        }
    }

    /**
     * Puts both flows back to before any network connection.
     */
    private void resetAutoAndManualStepCount() {
        autoStepCount = NOT_STARTED_NO_NETWORK;
        manStepCount = NOT_STARTED_NO_NETWORK;
    }

    /**
     * In order: flushes the robots, removes any alias, tells the main window to leave dual
     * calibration, then clears both counters and the connection type.
     */
    public void performExit() {
        mainCalibWindow.getSocket().sendPackeDualcalib_disconnectResetAndFlushRequest();
        doMasterSlaveDisconnect();
        mainCalibWindow.exitDualCalib();
        resetAutoAndManualStepCount();
        connectionType = ConnectionType.UNSELECTED;
    }

    /**
     * Full reset used by Exit. After performExit it turns off routine selection and marks both
     * routines done. It also shows the settings panel again, which COMPLETED had hidden, and
     * returns to the connection-type card with its prompt.
     */
    public void exitAndResetCalibrationProcess() {
        Log.debug("Exit and Reset Calibration Process");
        performExit();
        if (routineCard.isRoutineSelectionEnabled()) {
            Log.debug("Disabling Routine Selection Card");
            routineCard.setRoutineSelectionEnabled(false);
            routineCard.manualRoutineDone();
            routineCard.autoRoutineDone();
        }
        connectionCard.reset();
        connectionType = ConnectionType.UNSELECTED;
        connectionCard.modeReconnect();
        jPanelStatus.setVisible(true);
        jPanelSettings.setVisible(true);
        flStatusPanel.switchTo(DualRobotConnectionStatusCard.class);
        flStepPanel.switchTo(DualRobotSelectConnectTypeCard.class);
        jLabelDescription.setText(SELECT_A_CONNECTION_TYPE_TEXT);
    }

    /**
     * Builds the left column (step cards, settings checkboxes, status cards) and the right column
     * (description label with Back, Home and Exit buttons). Several cards take mainCalibWindow or
     * this in their constructors, so this must run after mainCalibWindow is set.
     */
    private void initComponents() {

        JPanel jPanelLeft = new JPanel();
        JPanel jPanelCalib = new JPanel();
        jPanelSettings = new JPanel();
        JPanel jPanel1 = new JPanel();
        jCheckBoxRobot1SaveCalibration = new JCheckBox();
        jCheckBoxRobot1CorrectHomePosition = new JCheckBox();
        JPanel jPanel2 = new JPanel();
        jCheckBoxRobot2SaveCalibration = new JCheckBox();
        jCheckBoxRobot2CorrectHomePosition = new JCheckBox();
        jPanelStatus = new JPanel();
        JPanel jPanelRight = new JPanel();
        JPanel jPanel4 = new JPanel();
        JButton exitButton = new JButton();
        backButton = new JButton();
        jLabelDescription = new JLabel();

        jPanelCalib.setMinimumSize(new Dimension(350, 150));
        jPanelCalib.setPreferredSize(new Dimension(350, 150));
        jPanelCalib.setLayout(new BorderLayout());

        jPanel1.setLayout(new BorderLayout());
        jPanel1.add(new JXTitledSeparator("Master"), BorderLayout.NORTH);

        jCheckBoxRobot1SaveCalibration.setSelected(true);
        jCheckBoxRobot1SaveCalibration.setText("Save calibration");
        // Toggling save also sets correct-home to the same value before sending. Unchecking save
        // therefore unchecks home too, though home can still be toggled on its own afterwards.
        jCheckBoxRobot1SaveCalibration.addActionListener(evt -> {
            jCheckBoxRobot1CorrectHomePosition.setSelected(jCheckBoxRobot1SaveCalibration.isSelected());
            sendHomeAndSaveChoice();
        });
        jPanel1.add(jCheckBoxRobot1SaveCalibration, BorderLayout.CENTER);

        jCheckBoxRobot1CorrectHomePosition.setSelected(true);
        jCheckBoxRobot1CorrectHomePosition.setText("Correct home position");
        // Changing home alone sends the choices without touching the save box.
        jCheckBoxRobot1CorrectHomePosition.addActionListener(evt -> sendHomeAndSaveChoice());
        jPanel1.add(jCheckBoxRobot1CorrectHomePosition, BorderLayout.PAGE_END);

        jPanel1.getAccessibleContext().setAccessibleName("Master");

        jPanel2.setLayout(new BorderLayout());
        jPanel2.add(new JXTitledSeparator("Slave"), BorderLayout.NORTH);

        jCheckBoxRobot2SaveCalibration.setSelected(true);
        jCheckBoxRobot2SaveCalibration.setText("Save calibration");
        // Same coupling as robot 1: the save box drives the slave's home box.
        jCheckBoxRobot2SaveCalibration.addActionListener(evt -> {
            jCheckBoxRobot2CorrectHomePosition.setSelected(jCheckBoxRobot2SaveCalibration.isSelected());
            sendHomeAndSaveChoice();
        });
        jPanel2.add(jCheckBoxRobot2SaveCalibration, BorderLayout.CENTER);

        jCheckBoxRobot2CorrectHomePosition.setSelected(true);
        jCheckBoxRobot2CorrectHomePosition.setText("Correct home position");
        jCheckBoxRobot2CorrectHomePosition.addActionListener(evt -> sendHomeAndSaveChoice());
        jPanel2.add(jCheckBoxRobot2CorrectHomePosition, BorderLayout.PAGE_END);

        jPanel2.getAccessibleContext().setAccessibleName("Slave");

        // The settings row keeps a fixed height of 65 and splits its width between the master and
        // slave groups.
        jPanelSettings.setMaximumSize(new Dimension(500, 65));
        jPanelSettings.setMinimumSize(new Dimension(350, 65));
        jPanelSettings.setPreferredSize(new Dimension(350, 65));
        jPanelSettings.setLayout(new GridLayout(1, 2, 5, 5));
        jPanelSettings.add(jPanel1);
        jPanelSettings.add(jPanel2);

        // The status column is 430 wide, and its height comes from the group layout below.
        jPanelStatus.setMinimumSize(new Dimension(430, 0));
        jPanelStatus.setPreferredSize(new Dimension(430, 0));
        jPanelStatus.setLayout(new BorderLayout());

        GroupLayout jPanelLeftLayout = new GroupLayout(jPanelLeft);
        jPanelLeft.setLayout(jPanelLeftLayout);
        jPanelLeftLayout.setHorizontalGroup(
                jPanelLeftLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(jPanelLeftLayout.createSequentialGroup()
                                .addGroup(jPanelLeftLayout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
                                        .addComponent(jPanelCalib, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addComponent(jPanelSettings, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addComponent(jPanelStatus, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                .addGap(0, 0, Short.MAX_VALUE))
        );
        jPanelLeftLayout.setVerticalGroup(
                jPanelLeftLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(jPanelLeftLayout.createSequentialGroup()
                                .addComponent(jPanelCalib, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jPanelSettings, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jPanelStatus, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        exitButton.setText("Exit");
        exitButton.setPreferredSize(new Dimension(120, -1));
        // Exit has both a mouse-release listener and an action listener. Every release calls
        // exitButtonMouseReleased, which acts only when the pointer's x position is below -290
        // relative to the button.
        exitButton.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseReleased(MouseEvent evt) {
                exitButtonMouseReleased(evt);
            }
        });
        exitButton.addActionListener(evt -> exitButtonActionPerformed());

        backButton.setText("Back");
        // Back starts disabled; updateBackButton enables it from the reported state.
        backButton.setEnabled(false);
        backButton.setPreferredSize(new Dimension(120, 38));
        backButton.addActionListener(evt -> backButtonActionPerformed());

        jPanel4.setLayout(new BoxLayout(jPanel4, BoxLayout.X_AXIS));
        jPanel4.add(Box.createHorizontalGlue());
        jPanel4.add(backButton);
        jPanel4.add(Box.createHorizontalStrut(5));
        homeButton = new JButton("Home");
        // Home stacks the current card and opens AutoMoveTab with the joint target (0, -π/2, 0,
        // -π/2, 0, 0).
        homeButton.addActionListener(e -> {
            JointPositionVector jpv = new JointPositionVector(
                    0,-Math.PI/2.0,0,-Math.PI/2,0,0
            );
            stackCurrentCardAndSwitchTo(AutoMoveTab.class,jpv);
        });
        jPanel4.add(homeButton);
        jPanel4.add(Box.createHorizontalStrut(5));
        jPanel4.add(exitButton);

        // Placeholder text, replaced by enter() or by the first state update.
        jLabelDescription.setText("...status...");
        jLabelDescription.setVerticalAlignment(SwingConstants.TOP);

        GroupLayout jPanelRightLayout = new GroupLayout(jPanelRight);
        jPanelRight.setLayout(jPanelRightLayout);
        jPanelRightLayout.setHorizontalGroup(
                jPanelRightLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addComponent(jLabelDescription, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)
                        .addComponent(jPanel4, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        jPanelRightLayout.setVerticalGroup(
                jPanelRightLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(jPanelRightLayout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(jLabelDescription, GroupLayout.PREFERRED_SIZE, 228, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 137, Short.MAX_VALUE)
                                .addComponent(jPanel4, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        );


        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);

        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(jPanelLeft, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(jPanelRight, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addContainerGap())
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(jPanelLeft, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addComponent(jPanelRight, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                .addContainerGap())
        );

        //Init status panels

        DualRobotSelectConnectTypeCard selectConnectTypeCard = new DualRobotSelectConnectTypeCard(this);
        // Status cards are created and added to the status flippable panel, which jPanelStatus
        // then hosts.
        connectionStatusCard = new DualRobotConnectionStatusCard();
        calibResultCard = new DualRobotCalibrationResultCard(fontFactory);
        flStatusPanel.addCardPanel(connectionStatusCard);
        flStatusPanel.addCardPanel(calibResultCard);
        jPanelStatus.add(flStatusPanel);
        jPanelStatus.validate();

        // Step cards. The connection-type card gets this as its SetConnectionType callback, and
        // the routine, close-chain, manual and auto cards also receive this panel.
        connectionCard = new DualRobotConnectCard(mainCalibWindow);
        routineCard = new DualRobotSelectRoutineCard(this, textResource, dialogCreator);
        DualRobotManualConfirmCloseChainCard manualConfirmCloseChainCard = new DualRobotManualConfirmCloseChainCard(mainCalibWindow, this);
        DualRobotManualCard manualCard = new DualRobotManualCard(mainCalibWindow, this);
        DualRobotAutoCard autoCard = new DualRobotAutoCard(mainCalibWindow, this);
        DualRobotCalibrationCard calibrationCard = new DualRobotCalibrationCard(mainCalibWindow);

        flStepPanel.addCardPanel(selectConnectTypeCard);
        flStepPanel.addCardPanel(connectionCard);
        flStepPanel.addCardPanel(routineCard);

        flStepPanel.addCardPanel(manualConfirmCloseChainCard);
        flStepPanel.addCardPanel(manualCard);
        flStepPanel.addCardPanel(autoCard);
        flStepPanel.addCardPanel(calibrationCard);

        jPanelCalib.add(flStepPanel);
        jPanelCalib.validate();
    }


    /**
     * Asks for confirmation when measurements exist and the auto step is below
     * SAVING_CALIBRATION_TO_FILE; otherwise it resets at once. The listener's onOkClicked runs
     * exitAndResetCalibrationProcess.
     */
    private void exitButtonActionPerformed() {
        if (DualRobotCalibState.getLastState().getNumberOfMeasurements() != 0 && autoStepCount < SAVING_CALIBRATION_TO_FILE) {
            ConfirmationDialogListener listener = new ConfirmationDialogListener() {
                public void onOkClicked() {
                    exitAndResetCalibrationProcess();
                }
            };
            dialogCreator.showConfirmationDialog(confirmDisconnectAndFlushMeasurements(), listener);
        } else {
            exitAndResetCalibrationProcess();
        }
    }

    /**
     * On the connect card, Back clears both counters, returns to the connection-type card and
     * removes any alias, but keeps connectionType. Otherwise the auto flow is stepped back when
     * its counter is at 0 or above, and only then the manual flow. Back is refreshed afterwards in
     * every case.
     */
    private void backButtonActionPerformed() {
        if (flStepPanel.getCurrentCard() instanceof DualRobotConnectCard) {
            autoStepCount = NOT_STARTED_NO_NETWORK;
            manStepCount = NOT_STARTED_NO_NETWORK;
            flStepPanel.switchTo(DualRobotSelectConnectTypeCard.class);
            jLabelDescription.setText(SELECT_A_CONNECTION_TYPE_TEXT);
            doMasterSlaveDisconnect();
        } else if (autoStepCount >= AT_BEGINNING_CONNECTED_NETWORK) {
            autoPrevStep();
        } else if (manStepCount >= AT_BEGINNING_CONNECTED_NETWORK) {
            manPrevStep();
        }
        updateBackButton();
    }

    //------------------------
    //Action listeners
    //------------------------

    private void exitButtonMouseReleased(MouseEvent evt) {
        // Only a release whose x coordinate, measured from the Exit button's left edge, is below
        // -290 toggles routine selection. Turning selection off puts the automatic flow at
        // MOUNT_THE_ROBOTS and notifies subscribers.
        if(evt.getX()<-290) {
        routineCard.setRoutineSelectionEnabled(!routineCard.isRoutineSelectionEnabled());
        Log.debug("Manual routine selection: " + routineCard.isRoutineSelectionEnabled());
        //reset manual if disabled
        if (!routineCard.isRoutineSelectionEnabled()) {
            setAutoStepCount(MOUNT_THE_ROBOTS);
            }
        }
    }


    /**
     * Each constant carries the address used for this robot's network alias. MASTER and SLAVE have
     * one; UNSELECTED and MANUAL_IP have an empty string.
     */
    enum ConnectionType {
        UNSELECTED(""),
        MASTER("10.17.17.18"),
        SLAVE("10.17.17.19"),
        MANUAL_IP("");

        /** IP address assigned to the network alias; empty when none is set. */
        private final String ip;

        private ConnectionType(String ip) {
            this.ip = ip;
        }

        /**
         * Checks the address with Defense.notNullOrEmpty before running the shell command. The
         * command brings the configured interface up and adds alias :0 with this address and a /24
         * netmask.
         */
        private void setUp() {
            Defense.notNullOrEmpty(ip);
            String networkInterface = Settings.getNetworkInterface();

            //Bring up the interface and add an alias with this IP
            AssignIP.runShellCommand("ifconfig %s up && ifconfig %s:0 %s netmask 255.255.255.0 up", networkInterface, networkInterface, ip);
        }

        /**
         * Takes down only alias :0; the base interface stays up. Because both MASTER and SLAVE use
         * :0, at most one alias is ever managed on each robot.
         */
        public void tearDown() {
            String networkInterface = Settings.getNetworkInterface();
            AssignIP.runShellCommand("ifconfig %s:0 down", networkInterface);
        }

        /**
         * Returns the alias address, which is empty for UNSELECTED and MANUAL_IP.
         */
        public String getIP() {
            return ip;
        }
    }

}
