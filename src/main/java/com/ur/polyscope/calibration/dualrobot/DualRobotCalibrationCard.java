/*
 * Shows the main calibration button and the Apply and Save buttons for dual-robot calibration, and
 * drives them from calibration state updates. Between enter and exit the card is subscribed to
 * DualRobotCalibState. Each update sets the main button's label and enabled flag from the main
 * state, and enables Apply and Save only when a calibration result exists. Each click becomes a
 * request on the socket of the MainCalibration window. The main button's handler chooses between
 * start and stop from the most recent state that the update handler stored.
 */
package com.ur.polyscope.calibration.dualrobot;

import com.ur.polyscope.calibration.MainCalibration;
import com.ur.polyscope.calibration.communication.DualRobotCalibState;
import com.ur.swing.CardPanel;

import java.awt.Dimension;

import javax.swing.BoxLayout;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;

public class DualRobotCalibrationCard extends CardPanel implements DualRobotCalibStateListener {
    /**
     * Owner window whose socket carries every request the buttons send; it is set once, in the
     * constructor.
     */
    private MainCalibration mainCalibWindow = null;

    /**
     * Main state from the latest update. It stays 0 until the first update arrives, so a click on
     * the main button before then matches neither branch in the click handler and sends nothing.
     */
    private int lastReceivedStatus = 0;

    /** Creates new form DualRobotCalibrationCard */
    public DualRobotCalibrationCard(MainCalibration mainCalibWindow) {
        // Builds the buttons before storing the window; the button listeners read the window only
        // when clicked, so this order is sufficient.
        initComponents();
        this.mainCalibWindow = mainCalibWindow;
    }

    @Override
    public void enter(Object o) {
        // Subscribing on entry and unsubscribing in exit means updates reach this card only while
        // it is the shown card.
        DualRobotCalibState.subscribe(this);
        super.enter(o);
    }

    @Override
    public Object exit() {
        DualRobotCalibState.unsubscribe(this);
        return super.exit();
    }

    @Override
    public void handleDualRobotCalibState(DualRobotCalibState status) {
        // Stored so the click handler can act on the current state without waiting for another
        // update.
        lastReceivedStatus = status.getMainState();

        // In state 1 the button reads Calculate and a click sends a start request. In state 3 it
        // reads Stop and a click sends a stop request.
        if (lastReceivedStatus == 1) {
            jButtonCalibrate.setEnabled(true);
            jButtonCalibrate.setText("Calculate");
            jButtonCalibrate.setEnabled(true);
        } else if (lastReceivedStatus == 3) {
            jButtonCalibrate.setEnabled(true);
            jButtonCalibrate.setText("Stop");
        } else {
            // Any other state disables the main button but keeps its last label; after state 3,
            // for example, it is greyed out but still reads Stop.
            jButtonCalibrate.setEnabled(false);
            jButtonCalibrate.setEnabled(false);
        }

        // Apply and Save follow one rule: both are usable only when the update carries a non-null
        // calibration result.
        if (status.getCalibratioResult() == null) {
            jButtonApply.setEnabled(false);
            jButtonSave.setEnabled(false);
        } else {
            jButtonApply.setEnabled(true);
            jButtonSave.setEnabled(true);
        }
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    private void initComponents() {

        jButtonCalibrate = new JButton();
        JPanel jPanel3 = new JPanel();
        JPanel jPanel4 = new JPanel();
        jButtonApply = new JButton();
        jButtonSave = new JButton();
        JPanel jPanel1 = new JPanel();
        JPanel jPanel2 = new JPanel();

        // Stacks the parts top to bottom: the main button, a 10px spacer, the Apply/Save row, a
        // 35px-high spacer panel and an empty vertical panel.
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

        jButtonCalibrate.setText("Calibrate");
        // A maximum width of 1000 lets the vertical BoxLayout stretch the button across the card.
        jButtonCalibrate.setMaximumSize(new Dimension(1000, 29));
        jButtonCalibrate.setMinimumSize(new Dimension(110, 29));
        jButtonCalibrate.setPreferredSize(new Dimension(110, 41));
        jButtonCalibrate.addActionListener(evt -> jButtonCalibrateActionPerformed());
        add(jButtonCalibrate);

        // Fixed-height spacer that keeps 10px between the main button and the Apply/Save row.
        jPanel3.setMaximumSize(new Dimension(1000, 10));
        jPanel3.setMinimumSize(new Dimension(0, 10));
        jPanel3.setPreferredSize(new Dimension(500, 10));

        GroupLayout jPanel3Layout = new GroupLayout(jPanel3);
        jPanel3.setLayout(jPanel3Layout);
        jPanel3Layout.setHorizontalGroup(
                jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGap(0, 311, Short.MAX_VALUE)
        );
        jPanel3Layout.setVerticalGroup(
                jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGap(0, 10, Short.MAX_VALUE)
        );

        add(jPanel3);

        jPanel4.setMaximumSize(new Dimension(1000, 32));
        jPanel4.setMinimumSize(new Dimension(0, 32));
        jPanel4.setPreferredSize(new Dimension(500, 32));

        jButtonApply.setText("Apply");
        jButtonApply.addActionListener(evt -> jButtonApplyActionPerformed());

        jButtonSave.setText("Save");
        jButtonSave.addActionListener(evt -> jButtonSaveActionPerformed());

        GroupLayout jPanel4Layout = new GroupLayout(jPanel4);
        jPanel4.setLayout(jPanel4Layout);
        // Apply and Save sit side by side with a related gap between them, and each can grow to
        // Short.MAX_VALUE, so they share the row's width.
        jPanel4Layout.setHorizontalGroup(
                jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(jPanel4Layout.createSequentialGroup()
                                .addComponent(jButtonApply, GroupLayout.DEFAULT_SIZE, 154, Short.MAX_VALUE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jButtonSave, GroupLayout.DEFAULT_SIZE, 151, Short.MAX_VALUE))
        );
        // Both buttons are aligned on their text baseline, and a container gap can absorb any
        // extra height below them.
        jPanel4Layout.setVerticalGroup(
                jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(jPanel4Layout.createSequentialGroup()
                                .addGroup(jPanel4Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(jButtonApply)
                                        .addComponent(jButtonSave))
                                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        add(jPanel4);

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
                jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGap(0, 311, Short.MAX_VALUE)
        );
        jPanel1Layout.setVerticalGroup(
                jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGap(0, 35, Short.MAX_VALUE)
        );

        add(jPanel1);

        jPanel2.setMaximumSize(new Dimension(1000, 29));
        jPanel2.setLayout(new BoxLayout(jPanel2, BoxLayout.Y_AXIS));
        add(jPanel2);
    }

    private void jButtonCalibrateActionPerformed() {
        if (lastReceivedStatus == 1) {
            // Start request with argument 0; this branch runs only while the stored state is 1.
            mainCalibWindow.getSocket().sendPackeDualcalib_sendStartCalibRequest(0);
        } else if (lastReceivedStatus == 3) {
            mainCalibWindow.getSocket().sendPackeDualcalib_sendStopRequest();
        }
    }

    /**
     * Sends without checking the state; the button is enabled only while the last update carried a
     * calibration result.
     */
    private void jButtonApplyActionPerformed() {
        mainCalibWindow.getSocket().sendPackeDualcalib_sendApplyCalibRequest();
    }

    private void jButtonSaveActionPerformed() {
        mainCalibWindow.getSocket().sendPackeDualcalib_sendSaveCalibRequest();
    }

    // Variables declaration
    private JButton jButtonApply;
    private JButton jButtonCalibrate;
    private JButton jButtonSave;
    // End of variables declaration
}
