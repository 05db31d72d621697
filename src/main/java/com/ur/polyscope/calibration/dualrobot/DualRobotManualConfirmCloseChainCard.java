/*
 * Offers an "Auto connect" button and a "Confirm" button, stacked vertically with fixed-height
 * spacer panels, one between the buttons and one below them. Auto connect sends an auto-connect
 * request through the main window's socket. Confirm passes the latest calibration state to
 * dualRobotCalibMain.manNextStep. The card does not subscribe to state updates, and nothing here
 * ever disables the buttons.
 */
package com.ur.polyscope.calibration.dualrobot;

import com.ur.polyscope.calibration.MainCalibration;
import com.ur.polyscope.calibration.communication.DualRobotCalibState;
import com.ur.swing.CardPanel;

import java.awt.event.ActionEvent;

class DualRobotManualConfirmCloseChainCard extends CardPanel {

    /**
     * Target of the Confirm handler, which advances the calibration flow.
     */
    private DualRobotCalibMain dualRobotCalibMain = null;
    /**
     * Provides the socket used by the Auto connect handler.
     */
    private MainCalibration mainCalibWindow = null;

    /**
     * Creates new form DualRobotManualConfirmCloseChainCard
     */
    public DualRobotManualConfirmCloseChainCard(MainCalibration mainCalibWindow, DualRobotCalibMain dualRobotCalibMain) {
        // initComponents runs before the fields are assigned. This works because the handlers read
        // the fields only when a button is clicked.
        initComponents();
        this.mainCalibWindow = mainCalibWindow;
        this.dualRobotCalibMain = dualRobotCalibMain; 
    }

    private void initComponents() {

        // The buttons are local variables, so the card keeps no reference to them and cannot
        // change their state later.
        javax.swing.JButton jButtonAutoConnect = new javax.swing.JButton();
        javax.swing.JPanel jPanel2 = new javax.swing.JPanel();
        javax.swing.JButton jButtonConfirm = new javax.swing.JButton();
        javax.swing.JPanel jPanel1 = new javax.swing.JPanel();

        setLayout(new javax.swing.BoxLayout(this, javax.swing.BoxLayout.Y_AXIS));

        jButtonAutoConnect.setText("Auto connect");
        jButtonAutoConnect.setMaximumSize(new java.awt.Dimension(1000, 29));
        jButtonAutoConnect.setMinimumSize(new java.awt.Dimension(110, 29));
        jButtonAutoConnect.setPreferredSize(new java.awt.Dimension(110, 29));
        jButtonAutoConnect.addActionListener((ActionEvent evt) -> jButtonAutoConnectActionPerformed());
        add(jButtonAutoConnect);

        // A 10-pixel-high spacer between the two buttons. Its GroupLayout holds only gaps, with
        // width 0 minimum, 396 preferred and no upper bound.
        jPanel2.setMaximumSize(new java.awt.Dimension(1000, 10));
        jPanel2.setMinimumSize(new java.awt.Dimension(0, 10));
        jPanel2.setPreferredSize(new java.awt.Dimension(500, 10));

        javax.swing.GroupLayout jPanel2Layout = new javax.swing.GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 396, Short.MAX_VALUE)
        );
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 10, Short.MAX_VALUE)
        );

        add(jPanel2);

        jButtonConfirm.setText("Confirm");
        jButtonConfirm.setMaximumSize(new java.awt.Dimension(1000, 29));
        jButtonConfirm.setMinimumSize(new java.awt.Dimension(110, 29));
        jButtonConfirm.setPreferredSize(new java.awt.Dimension(110, 29));
        jButtonConfirm.addActionListener((ActionEvent evt) -> jButtonConfirmActionPerformed());
        add(jButtonConfirm);

        // A spacer with a preferred height of 44 pixels, placed below Confirm, that fills the rest
        // of the card.
        javax.swing.GroupLayout jPanel1Layout = new javax.swing.GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 396, Short.MAX_VALUE)
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 44, Short.MAX_VALUE)
        );

        add(jPanel1);
    }

    /**
     * Hands over the full latest state object, the same way the Calibrate button on the manual
     * card does.
     */
    private void jButtonConfirmActionPerformed() {
        dualRobotCalibMain.manNextStep(DualRobotCalibState.getLastState());
    }

    /**
     * Only sends the request; this card gives no feedback about the outcome.
     */
    private void jButtonAutoConnectActionPerformed() {
        this.mainCalibWindow.getSocket().sendPackeDualcalib_sendStartAutoConnectRobotsRequest();
    }
}
