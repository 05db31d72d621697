/*
 * Shows a Swing card where the user enters the other robot's address and starts the dual-robot
 * network link. Pressing Connect rejects an address that belongs to this robot, works out this
 * robot's own address, sends both through the calibration window's socket, shows "Connecting..."
 * and starts a 3-second timeout. setConnectStatusMessage cancels that timeout and shows the
 * result; the timeout calls it with false. The isMaster flag, set by setAsMaster and cleared by
 * reset, locks the host field and makes getHostIPAddress return the fixed master address.
 */
package com.ur.polyscope.calibration.dualrobot;

import com.ur.polyscope.calibration.MainCalibration;
import com.ur.swing.CardPanel;
import com.ur.swing.text.TextFieldUtils;
import com.ur.swing.text.TextHolder;
import com.ur.util.logging.Log;

import java.awt.Color;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.Timer;
import java.util.TimerTask;

class DualRobotConnectCard extends CardPanel {

    /**
     * Hint shown in the empty host field; the text picker also compares the field against it, so
     * both must use the same string.
     */
    private static final String DEFAULT_IP_TEXT = "IP address or host name";
    private MainCalibration mainCalibWindow = null;
    /**
     * One-shot connection timeout; null when none is pending. startConnectionTimer replaces it and
     * setConnectStatusMessage cancels and clears it.
     */
    private Timer timer = null;
    /**
     * When true, this robot is the master: the host field shows the given IP, stays disabled, and
     * the master IP is sent as this robot's address.
     */
    private boolean isMaster = false;

    /**
     * Creates new form DualRobotConnectCard
     */
    public DualRobotConnectCard(MainCalibration mainCalibWindow) {
        // Must run before reset, which writes to jLabelConnectingStatus and jTextHost; both are
        // still null until initComponents creates them.
        initComponents();
        this.mainCalibWindow = mainCalibWindow;
        reset();
        TextFieldUtils.bindGhostText(jTextHost, DEFAULT_IP_TEXT);
        TextFieldUtils.bindTextPicker(jTextHost, new TextHolder() {
            @Override
            public String getText() {
                // If the field still holds the hint, the picker clears it, so the picker starts
                // from an empty string instead of the hint text.
                if (jTextHost.getText() != null
                        && jTextHost.getText().matches(DEFAULT_IP_TEXT)) {
                    jTextHost.setText("");
                }
                return jTextHost.getText();
            }

            @Override
            public void setText(String text) {
                jTextHost.setText(text);
            }
        });
    }

    /**
     * Re-enables the button under a reconnect label. The host field becomes editable again only
     * when this robot is not the master.
     */
    public void modeReconnect() {
        jButtonConnect.setText("Connect network");
        jButtonConnect.setEnabled(true);
        jTextHost.setEditable(!isMaster);
        jTextHost.setEnabled(!isMaster);
    }

    public void setAsMaster(String ip) {
        // reset clears isMaster, so it has to run before the flag is set to true here.
        reset();
        isMaster = true;
        jTextHost.setText(ip);
        jTextHost.setEditable(false);
        jTextHost.setEnabled(false);
    }

    public void reset() {
        jLabelConnectingStatus.setForeground(Color.BLACK);
        jLabelConnectingStatus.setText(" ");
        jTextHost.setEditable(true);
        jTextHost.setEnabled(true);
        isMaster = false;
    }

    /**
     * Synchronized because the timeout task calls it from the timer's own thread. Cancelling first
     * stops a pending timeout from replacing a later success message with a failure. On success
     * the button stays disabled; only failure re-enables it.
     */
    public synchronized void setConnectStatusMessage(boolean isConnected) {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (isConnected) {
            jLabelConnectingStatus.setForeground(Color.BLACK);
            jLabelConnectingStatus.setText("Network Connected");
        } else {
            jLabelConnectingStatus.setForeground(Color.RED);
            jLabelConnectingStatus.setText("<html>Couldn't connect.<br>Verify IP address and network connectivity</html>");
            jButtonConnect.setEnabled(true);
        }
        jTextHost.setEnabled(!isMaster);
    }

    /**
     * Schedules a task that reports failure after 3000 ms unless setConnectStatusMessage cancels
     * it first. java.util.Timer runs the task on its own background thread.
     */
    private void startConnectionTimer() {
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                try {
                    setConnectStatusMessage(false);
                } catch (Exception e) {
                    Log.error("failed", e);
                }
            }
        };
        try {
            // Cancels any earlier timer so that a second press does not leave two timeouts
            // pending.
            if (timer != null) {
                timer.cancel();
            }
            timer = new java.util.Timer();
            timer.schedule(timerTask, 3000);
        } catch (Exception e) {
            Log.error("timer scheduling failed", e);
        }
    }

    private boolean isSameAddresAsLocalHost(String otherRobotIPAddress) {
        try {
            Enumeration NetworkInterfaceList = NetworkInterface.getNetworkInterfaces();
            while (NetworkInterfaceList.hasMoreElements()) {
                NetworkInterface localNetworkInterface = (NetworkInterface) NetworkInterfaceList.nextElement();
                Enumeration LocalAddressList = localNetworkInterface.getInetAddresses();
                while (LocalAddressList.hasMoreElements()) {
                    InetAddress localIPAddress = (InetAddress) LocalAddressList.nextElement();
                    if (otherRobotIPAddress.equals(localIPAddress.getHostAddress())) {
                        return true;
                    }
                }
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    private String getHostIPAddress() {
        if(isMaster) {
            return DualRobotCalibMain.ConnectionType.MASTER.getIP();
        }
        try {
            Enumeration NetworkInterfaceList = NetworkInterface.getNetworkInterfaces();
            while (NetworkInterfaceList.hasMoreElements()) {
                NetworkInterface localNetworkInterface = (NetworkInterface) NetworkInterfaceList.nextElement();
                Enumeration LocalAddressList = localNetworkInterface.getInetAddresses();
                while (LocalAddressList.hasMoreElements()) {
                    InetAddress localIPAddress = (InetAddress) LocalAddressList.nextElement();
                    // Site-local means the private IPv4 ranges 10/8, 172.16/12 and 192.168/16, or
                    // an IPv6 site-local address. The first match in the interface enumeration
                    // order wins.
                    if (localIPAddress.isSiteLocalAddress()) {
                        return localIPAddress.getHostAddress();
                    }
                }
            }
            //No site-local address found
            return "127.0.0.1";
        } catch (Exception e) {
            Log.error("Unable to get the host IP Address, returning localhost");
            return "127.0.0.1";
        }
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">                          
    private void initComponents() {

        javax.swing.JPanel jPanel1 = new javax.swing.JPanel();
        javax.swing.JLabel jLabel1 = new javax.swing.JLabel();
        jTextHost = new javax.swing.JTextField();
        jButtonConnect = new javax.swing.JButton();
        jLabelConnectingStatus = new javax.swing.JLabel();

        setBorder(javax.swing.BorderFactory.createEmptyBorder(1, 1, 1, 1));

        jLabel1.setText("Enter the other robot's IP address");

        jButtonConnect.setText("Connect");
        // The only path into the connect flow is this listener on the Connect button.
        jButtonConnect.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonConnectActionPerformed();
            }
        });

        javax.swing.GroupLayout jPanel1Layout = new javax.swing.GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
                .addComponent(jLabel1)
                .addContainerGap(88, Short.MAX_VALUE))
            .addComponent(jTextHost, javax.swing.GroupLayout.DEFAULT_SIZE, 303, Short.MAX_VALUE)
            .addComponent(jButtonConnect, javax.swing.GroupLayout.DEFAULT_SIZE, 303, Short.MAX_VALUE)
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addComponent(jLabel1)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jTextHost, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jButtonConnect, javax.swing.GroupLayout.DEFAULT_SIZE, 41, Short.MAX_VALUE))
        );

        // Starts as "Connecting..." but reset, which the constructor calls, replaces it with a
        // blank before the card is shown.
        jLabelConnectingStatus.setText("Connecting...");
        jLabelConnectingStatus.setVerticalAlignment(javax.swing.SwingConstants.TOP);
        // The fixed height of 50 leaves room for the two-line HTML failure message set in
        // setConnectStatusMessage.
        jLabelConnectingStatus.setMaximumSize(new java.awt.Dimension(84, 50));
        jLabelConnectingStatus.setMinimumSize(new java.awt.Dimension(84, 50));
        jLabelConnectingStatus.setPreferredSize(new java.awt.Dimension(340, 50));

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jPanel1, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(jLabelConnectingStatus, javax.swing.GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(jPanel1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jLabelConnectingStatus, javax.swing.GroupLayout.DEFAULT_SIZE, 75, Short.MAX_VALUE)
                .addContainerGap())
        );
    }// </editor-fold>                        

    /**
     * Checks the entry, sends the request, then locks the controls. Only
     * setConnectStatusMessage(false), whether from the timeout or from a caller, or modeReconnect
     * makes the button usable again.
     */
    private void jButtonConnectActionPerformed() {

        // When the entry is one of this robot's own addresses, the method shows the error and
        // returns before sending anything, so the button and the field stay enabled.
        if (isSameAddresAsLocalHost(jTextHost.getText())) {
            jLabelConnectingStatus.setForeground(Color.RED);
            jLabelConnectingStatus.setText("The IP address entered is used by this robot");
            return;
        }

        // This robot's address is sent as the first argument and the entered text, which may be a
        // host name, as the second.
        String masterIp = getHostIPAddress();

        Log.debug("Master ip is " + masterIp);
        Log.debug("Slave address  " + jTextHost.getText());
        // Initiate connection with other robot
        mainCalibWindow.getSocket().sendPackeDualcalib_setHostNameRequest(masterIp, jTextHost.getText());

        jLabelConnectingStatus.setForeground(Color.BLACK);
        jLabelConnectingStatus.setText("Connecting...");
        // The timer starts after the request is sent, so an answer that never arrives ends as a
        // failure message after 3 seconds.
        startConnectionTimer();

        jButtonConnect.setEnabled(false);
        // The field stays disabled until setConnectStatusMessage re-enables it for a robot that is
        // not the master.
        jTextHost.setEnabled(false);
    }

    // Variables declaration                     
    private javax.swing.JButton jButtonConnect;
    private javax.swing.JLabel jLabelConnectingStatus;
    private javax.swing.JTextField jTextHost;
    // End of variables declaration                   
}
