/*
 * Shows three stacked buttons ("Make them moveable"/"Stop", "Calibrate", "Done") that follow dual
 * robot calibration state updates while the card is shown. enter subscribes the card to
 * DualRobotCalibState and exit unsubscribes it. Each update stores the main state and enables,
 * disables or relabels the buttons. The button handlers then either send a socket request chosen
 * by that stored state or pass the latest full state object on to dualRobotCalibMain.
 */
package com.ur.polyscope.calibration.dualrobot;

import com.ur.polyscope.calibration.MainCalibration;
import com.ur.polyscope.calibration.communication.DualRobotCalibState;
import com.ur.swing.CardPanel;

import java.awt.event.ActionEvent;

/**
 * This card holds the two manual control buttons "Confirm" and "Calibrate" and the "Done" button
 */
public class DualRobotManualCard extends CardPanel implements DualRobotCalibStateListener {

    /**
     * Owner of the calibration flow; the Calibrate and Done handlers hand the latest state to it.
     */
    private DualRobotCalibMain dualRobotCalibMain = null;
    /**
     * Supplies the socket that the Confirm handler sends its requests through.
     */
    private MainCalibration mainCalibWindow = null;
    /**
     * Main state from the most recent update. It starts at 0, which matches neither 1 nor 3, so a
     * Confirm click before any update sends nothing.
     */
    private int lastReceivedStatus = 0;

    /**
     * Creates the card with the manual dual robot calibration controls.
     */
    public DualRobotManualCard(MainCalibration mainCalibWindow, DualRobotCalibMain dualRobotCalibMain) {
        initComponents();
        this.mainCalibWindow = mainCalibWindow;
        this.dualRobotCalibMain = dualRobotCalibMain;
    }

    @Override
    public void enter(Object context) {
        // Updates only reach this card between enter and exit, because exit removes the
        // subscription made here.
        DualRobotCalibState.subscribe(this); // Listens to state updated messages
        super.enter(context);
    }

    @Override
    public Object exit() {
        DualRobotCalibState.unsubscribe(this);
        return super.exit();
    }

    @Override
    public void handleDualRobotCalibState(DualRobotCalibState status) {
        // Example: state 1 enables Confirm as "Make them moveable", enables Calibrate and enables
        // Done. State 3 relabels Confirm to "Stop", leaves Calibrate as it was and disables Done.
        // Any other state disables all three buttons.
        lastReceivedStatus = status.getMainState();
        // Take different paths depending on last state
        if(lastReceivedStatus == 1) {
            jButtonConfirm.setEnabled(true);
            jButtonConfirm.setText("Make them moveable");
            jButtonCalibrate.setEnabled(true);
        }else if(lastReceivedStatus == 3) {
            jButtonConfirm.setEnabled(true);
            jButtonConfirm.setText("Stop");
        }else {
            jButtonConfirm.setEnabled(false);
            jButtonCalibrate.setEnabled(false);
        }
        jButtonDone.setEnabled(lastReceivedStatus == 1);
    }

    /**
     * Stacks the buttons vertically. The maximum width of 1000 lets BoxLayout stretch each button
     * across the card.
     */
    private void initComponents() {

        jButtonConfirm = new javax.swing.JButton();
        jButtonCalibrate = new javax.swing.JButton();
        jButtonDone = new javax.swing.JButton();

        setLayout(new javax.swing.BoxLayout(this, javax.swing.BoxLayout.Y_AXIS));

        jButtonConfirm.setText("Make them moveable");
        jButtonConfirm.setMaximumSize(new java.awt.Dimension(1000, 29));
        jButtonConfirm.setMinimumSize(new java.awt.Dimension(110, 29));
        jButtonConfirm.setPreferredSize(new java.awt.Dimension(110, 41));
        // Each listener ignores the event and calls a no-argument handler.
        jButtonConfirm.addActionListener((ActionEvent evt) -> jButtonConfirmActionPerformed());
        add(jButtonConfirm);

        jButtonCalibrate.setText("Calibrate");
        jButtonCalibrate.setMaximumSize(new java.awt.Dimension(1000, 29));
        jButtonCalibrate.setMinimumSize(new java.awt.Dimension(110, 29));
        jButtonCalibrate.setPreferredSize(new java.awt.Dimension(110, 41));
        jButtonCalibrate.addActionListener((ActionEvent evt) -> jButtonCalibrateActionPerformed());
        add(jButtonCalibrate);

        jButtonDone.setText("Done");
        jButtonDone.setMaximumSize(new java.awt.Dimension(1000, 29));
        jButtonDone.setMinimumSize(new java.awt.Dimension(110, 29));
        jButtonDone.setPreferredSize(new java.awt.Dimension(110, 41));
        jButtonDone.addActionListener((ActionEvent evt) -> jButtonDoneActionPerformed());
        add(jButtonDone);
    }

    /**
     * Sends the request that matches the current label: a start-manual request in state 1 or a
     * stop request in state 3. In any other state nothing is sent.
     */
    private void jButtonConfirmActionPerformed() {
            if(lastReceivedStatus == 1) {
                this.mainCalibWindow.getSocket().sendPackeDualcalib_sendStartManualRequest();
            }else if(lastReceivedStatus == 3){
                this.mainCalibWindow.getSocket().sendPackeDualcalib_sendStopRequest();
            }
    }

    private void jButtonCalibrateActionPerformed() {
        // Passes the whole latest state object from DualRobotCalibState, not just the stored main
        // state number.
        dualRobotCalibMain.manNextStep(DualRobotCalibState.getLastState());
    }

    private javax.swing.JButton jButtonConfirm;
    private javax.swing.JButton jButtonCalibrate;
    private javax.swing.JButton jButtonDone;

    /**
     * The routine card is told the manual routine is done before the latest state is passed to
     * dualRobotCalibMain again, so that handler runs after the routine card has recorded the
     * change.
     */
    private void jButtonDoneActionPerformed() {
        dualRobotCalibMain.getRoutineCard().manualRoutineDone();
        dualRobotCalibMain.handleDualRobotCalibState(DualRobotCalibState.getLastState());
    }
}
