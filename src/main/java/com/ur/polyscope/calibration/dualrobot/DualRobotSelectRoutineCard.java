/*
 * Shows the dual-robot calibration routine picker as a grid of seven buttons and forwards each
 * click to DualRobotCalibMain. Automatic and Manual first raise their own selection flag and then
 * pass the last known calibration state to the main object. Each flag stays set until the main
 * side calls autoRoutineDone or manualRoutineDone. Zero asks for confirmation first, while
 * Disconnect, the two verification kinds and saving to file send their command at once. updateCard
 * is fed each new state and turns every button on or off together.
 */
package com.ur.polyscope.calibration.dualrobot;

import com.ur.polyscope.calibration.communication.DualRobotCalibState;
import com.ur.polyscope.calibration.internal.TextResource;
import com.ur.swing.CardPanel;
import com.ur.swing.dialog.ConfirmationDialogListener;
import com.ur.swing.dialog.ConfirmationMessage;
import com.ur.view.constants.comm.CalibrationVerificationType;

import gui.tools.DialogCreator;

import java.awt.Dimension;
import java.awt.GridLayout;

import javax.swing.JButton;

public class DualRobotSelectRoutineCard extends CardPanel {

    private final TextResource textResource;
    private final DialogCreator dialogCreator;
    /**
     * Assigned by the constructor after the buttons are built; only the click handlers read it.
     */
    private DualRobotCalibMain dualRobotCalibMain = null;
    /**
     * Only stored and returned here; callers read and write it through the two accessors.
     */
    private boolean enableRoutineSelection = false;
    /**
     * True from an Automatic click until autoRoutineDone is called; nothing else in this class
     * clears it.
     */
    private boolean autoRoutineSelected = false;
    /**
     * Same lifecycle as the automatic flag, driven by Manual and manualRoutineDone.
     */
    private boolean manualRoutineSelected = false;
    private JButton jButtonAuto;
    private JButton jButtonDisconnect;
    private JButton jButtonMan;
    private JButton jButtonVerificationNormal;
    private JButton jButtonVerification3Point;
    private JButton jButtonZero;
    private JButton jButtonSaveCalibToFile;

    public DualRobotSelectRoutineCard(DualRobotCalibMain dualRobotCalibMain, TextResource textResource, DialogCreator dialogCreator) {
        this.textResource = textResource;
        this.dialogCreator = dialogCreator;
        initComponents();
        // Coming after initComponents does no harm, because the listeners look this field up only
        // when a button is clicked.
        this.dualRobotCalibMain = dualRobotCalibMain;
    }

    public void updateCard(DualRobotCalibState state) {
        // All seven buttons share this one flag, so any non-idle main state disables the whole
        // card and no button can start a command until the state is idle again.
        boolean enableAllButtons = state.isMainStateInIdle();
        jButtonAuto.setEnabled(enableAllButtons);
        jButtonDisconnect.setEnabled(enableAllButtons);
        jButtonMan.setEnabled(enableAllButtons);
        jButtonVerificationNormal.setEnabled(enableAllButtons);
        jButtonVerification3Point.setEnabled(enableAllButtons);
        jButtonZero.setEnabled(enableAllButtons);
        jButtonSaveCalibToFile.setEnabled(enableAllButtons);
    }

    public boolean isRoutineSelectionEnabled() {
        return enableRoutineSelection;
    }

    public void setRoutineSelectionEnabled(boolean enabled) {
        this.enableRoutineSelection = enabled;
    }

    public boolean isAutoRoutineSelected() {
        return autoRoutineSelected;
    }

    public boolean isManualRoutineSelected() {
        return manualRoutineSelected;
    }

    public void manualRoutineDone() {
        manualRoutineSelected = false;
    }

    public void autoRoutineDone() {
        autoRoutineSelected = false;
    }

    private void jButtonVerificationActionPerformed(CalibrationVerificationType verificationType) {
        dualRobotCalibMain.sendCommandVerification(verificationType);
    }

    private void jButtonSaveCalibrationToFile() {
        dualRobotCalibMain.sendCommandSaveCalibrationToFile();
    }

    private void initComponents() {
        jButtonAuto = new JButton();
        jButtonMan = new JButton();
        jButtonDisconnect = new JButton();
        jButtonZero = new JButton();
        jButtonVerificationNormal = new JButton();
        jButtonVerification3Point = new JButton();
        jButtonSaveCalibToFile = new JButton();

        // With four rows fixed, GridLayout derives the columns as ceil(7/4) = 2 and fills row by
        // row, leaving the last cell empty. Every cell gets the same size, so the maximum sizes
        // set below are ignored, and the 110x41 preferred sizes give a grid preferred size of
        // 220x164.
        setLayout(new GridLayout(4, 2));

        jButtonAuto.setText("Automatic");
        jButtonAuto.setMaximumSize(new Dimension(1000, 29));
        jButtonAuto.setMinimumSize(new Dimension(110, 29));
        jButtonAuto.setPreferredSize(new Dimension(110, 41));
        jButtonAuto.addActionListener(evt -> jButtonAutoActionPerformed());
        add(jButtonAuto);

        jButtonMan.setText("Manual");
        jButtonMan.setMaximumSize(new Dimension(1000, 20));
        jButtonMan.setMinimumSize(new Dimension(119, 20));
        jButtonMan.setPreferredSize(new Dimension(110, 41));
        jButtonMan.addActionListener(evt -> jButtonManActionPerformed());
        add(jButtonMan);

        jButtonDisconnect.setText("Disconnect");
        jButtonDisconnect.setMaximumSize(new Dimension(1000, 20));
        jButtonDisconnect.setMinimumSize(new Dimension(147, 20));
        jButtonDisconnect.setPreferredSize(new Dimension(110, 41));
        jButtonDisconnect.addActionListener(evt -> jButtonDisconnectActionPerformed());
        add(jButtonDisconnect);

        jButtonZero.setText("Zero");
        jButtonZero.setMaximumSize(new Dimension(1000, 20));
        jButtonZero.setMinimumSize(new Dimension(112, 20));
        jButtonZero.setPreferredSize(new Dimension(110, 41));
        jButtonZero.addActionListener(evt -> jButtonZeroActionPerformed());
        add(jButtonZero);

        jButtonVerificationNormal.setText("Verification");
        jButtonVerificationNormal.setMaximumSize(new Dimension(1000, 20));
        jButtonVerificationNormal.setMinimumSize(new Dimension(147, 20));
        jButtonVerificationNormal.setPreferredSize(new Dimension(110, 41));
        // Both verification buttons share one handler and differ only in the type they pass:
        // NORMAL here, THREE_POINT below.
        jButtonVerificationNormal.addActionListener(evt -> jButtonVerificationActionPerformed(CalibrationVerificationType.NORMAL));
        add(jButtonVerificationNormal);

        jButtonVerification3Point.setText("3 point verification");
        jButtonVerification3Point.setMaximumSize(new Dimension(1000, 20));
        jButtonVerification3Point.setMinimumSize(new Dimension(147, 20));
        jButtonVerification3Point.setPreferredSize(new Dimension(110, 41));
        jButtonVerification3Point.addActionListener(evt -> jButtonVerificationActionPerformed(CalibrationVerificationType.THREE_POINT));
        add(jButtonVerification3Point);

        jButtonSaveCalibToFile.setText("Save calibration to file");
        jButtonSaveCalibToFile.setMaximumSize(new Dimension(1000, 20));
        jButtonSaveCalibToFile.setMinimumSize(new Dimension(147, 20));
        jButtonSaveCalibToFile.setPreferredSize(new Dimension(110, 41));
        jButtonSaveCalibToFile.addActionListener(evt -> jButtonSaveCalibrationToFile());
        add(jButtonSaveCalibToFile);

    }

    private void jButtonManActionPerformed() {
        manualRoutineSelected = true;
        // The flag is raised before the call, so it is already true while manNextStep runs with
        // the last state.
        dualRobotCalibMain.manNextStep(DualRobotCalibState.getLastState());
    }

    private void jButtonAutoActionPerformed() {
        autoRoutineSelected = true;
        // The flag is raised before the call, so it is already true while the state handler runs.
        dualRobotCalibMain.handleDualRobotCalibState(DualRobotCalibState.getLastState());
    }

    private ConfirmationMessage confirmZeroAllRobotsAtThisPosition() {
        // The second and third texts are the same fixed English phrase; only the last, the cancel
        // label, comes from the text resource.
        return new ConfirmationMessage(
                "Warning",
                "Zero all robot to this position",
                "Zero all robot to this position",
                textResource.cancel()
        );
    }

    private void jButtonZeroActionPerformed() {
        // Only onOkClicked is overridden, so the zero command is sent solely when the user
        // confirms.
        ConfirmationDialogListener listener = new ConfirmationDialogListener() {
            @Override
            public void onOkClicked() {
                dualRobotCalibMain.sendCommandZero();
            }
        };

        dialogCreator.showConfirmationDialog(confirmZeroAllRobotsAtThisPosition(), listener);
    }

    private void jButtonDisconnectActionPerformed() {
        dualRobotCalibMain.sendCommandAutoDisconnect();
    }

}
