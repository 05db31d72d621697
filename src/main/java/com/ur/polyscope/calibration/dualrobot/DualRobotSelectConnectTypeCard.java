/*
 * Shows three stacked buttons and, on each click, hands the matching connection type to the
 * callback given at construction; the card stores no selection itself.
 */
package com.ur.polyscope.calibration.dualrobot;

import com.ur.swing.CardPanel;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

class DualRobotSelectConnectTypeCard extends CardPanel {

    private final SetConnectionType connectionTypeSetter;

    public DualRobotSelectConnectTypeCard(final SetConnectionType connectionTypeSetter) {
        this.connectionTypeSetter = connectionTypeSetter;
        // Three rows in one column with 1-pixel gaps, so each button spans the full width.
        setLayout(new GridLayout(3, 1, 1, 1));
        final JButton jButtonSlave = new JButton("Slave");
        final JButton jButtonManual = new JButton("Manual");
        final JButton jButtonMaster = new JButton("Master");

        jButtonSlave.addActionListener(createAction(DualRobotCalibMain.ConnectionType.SLAVE));
        jButtonManual.addActionListener(createAction(DualRobotCalibMain.ConnectionType.MANUAL_IP));
        jButtonMaster.addActionListener(createAction(DualRobotCalibMain.ConnectionType.MASTER));

        // The add order sets the screen order: Master, then Slave, then Manual.
        add(jButtonMaster);
        add(jButtonSlave);
        add(jButtonManual);
    }

    /**
     * Each listener captures its own constant, so a button always reports the same type.
     */
    private ActionListener createAction(DualRobotCalibMain.ConnectionType connectionType) {
        return (ActionEvent evt) -> {
            connectionTypeSetter.set(connectionType);
        };
    }

    /**
     * Called again on every click.
     */
    public interface SetConnectionType {

        void set(DualRobotCalibMain.ConnectionType connectionType);
    }
}
