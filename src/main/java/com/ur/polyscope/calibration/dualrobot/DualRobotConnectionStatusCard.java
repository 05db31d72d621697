/*
 * Shows the progress of a dual-robot calibration as a Swing card: the saved measurement count, the
 * main and step state text, and a state line and a connection sentence for each robot. The card
 * receives DualRobotCalibState updates only between enter and exit, because it subscribes on enter
 * and unsubscribes on exit. Each update rewrites the labels from the received status. The
 * showStateStepStatus flag decides whether the step line follows updates or stays blank. All
 * labels are created and laid out by initComponents, which the constructor runs before anything
 * else touches them.
 */
package com.ur.polyscope.calibration.dualrobot;

import com.ur.polyscope.calibration.communication.DualRobotCalibState;
import com.ur.swing.CardPanel;

/**
 * Implements DualRobotCalibStateListener so that DualRobotCalibState can push each new status into
 * handleDualRobotCalibState while the card is active.
 */
public class DualRobotConnectionStatusCard extends CardPanel implements DualRobotCalibStateListener {

    /**
     * Read by handleDualRobotCalibState on every update; while false, the step label keeps the
     * single space written by showStateStepStatus(false) and is not overwritten.
     */
    private boolean showStateStepStatus = false;

    public DualRobotConnectionStatusCard() {
        // This must come first, because it creates every label and panel used by the next two
        // lines, and those fields are null until it runs.
        initComponents();
        // The connection panel starts hidden and no method in this class makes it visible again,
        // so the connection sentences written on each update are not shown.
        jPanelConnection.setVisible(false);
        // Blanks the step line by default and replaces the placeholder text "step text" set in
        // initComponents.
        showStateStepStatus(false);
    }

    /**
     * Being final, this cannot be overridden, so the constructor's call always runs this code.
     */
    public final void showStateStepStatus(boolean show) {
        // Stores the choice first so that later calls to handleDualRobotCalibState follow it.
        showStateStepStatus = show;
        if (!show) {
            // A single space keeps the label holding one line of text, so its row in the
            // main-state panel keeps its height while hidden.
            jLabelStateStep.setText(" ");
        } else {
            // Turning the line on fills it at once from the most recent state held by
            // DualRobotCalibState, instead of waiting for the next update.
            jLabelStateStep.setText(DualRobotCalibState.getLastState().getStepStateText());
        }
    }

    @Override
    public void enter(Object o) {
        // Subscribes after the parent's enter; exit undoes the two steps in reverse order.
        super.enter(o);
        DualRobotCalibState.subscribe(this);
    }

    @Override
    public Object exit() {
        // Unsubscribes before the parent's exit so that no further status reaches the card once it
        // is left; the value from super.exit() is returned unchanged.
        DualRobotCalibState.unsubscribe(this);
        return super.exit();
    }

    @Override
    public void handleDualRobotCalibState(DualRobotCalibState status) {
        // A null status is ignored, and every label keeps its previous text.
        if (status == null) {
            return;
        }

        // Shows the saved count against the expected count, so 3 saved of 10 expected gives "3 of
        // 10"; the %d format needs both getters to return integer values.
        jLabelNumberOfMeasurments.setText(String.format("%d of %d", status.getNumberOfMeasurements(), status.getNumberOfExpectedMeasurements()));
        jLabelStateMain.setText(status.getMainStateText());
        // The step text is written only while enabled; otherwise the blank placeholder stays
        // untouched.
        if (showStateStepStatus) {
            jLabelStateStep.setText(status.getStepStateText());
        }

        // Each robot has two labels: its state text in the State status panel and a connected
        // sentence in the hidden connection panel.
        jLabelStateRobot1.setText(status.getRobot1StateText());
        if (status.isRobot1Connected()) {
            jLabelRobot1.setText("This robot is connected");
        } else {
            jLabelRobot1.setText("This robot not connected");
        }

        // Same handling as the first robot, using the robot 2 getters and the wording for the
        // second robot.
        jLabelStateRobot2.setText(status.getRobot2StateText());
        if (status.isRobot2Connected()) {
            jLabelRobot2.setText("Second robot is connected");
        } else {
            jLabelRobot2.setText("Second robot not connected");
        }
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Locals hold panels and fixed captions that never change after construction; only the
        // labels kept in fields are updated later.
        javax.swing.JPanel jPanel1 = new javax.swing.JPanel();
        javax.swing.JPanel jPanelMeasurements = new javax.swing.JPanel();
        javax.swing.JLabel jLabel1 = new javax.swing.JLabel();
        jLabelNumberOfMeasurments = new javax.swing.JLabel();
        jPanelConnection = new javax.swing.JPanel();
        jLabelRobot1 = new javax.swing.JLabel();
        jLabelRobot2 = new javax.swing.JLabel();
        javax.swing.JPanel jPanelStateStatus = new javax.swing.JPanel();
        javax.swing.JPanel jPanelRobotStateStatus = new javax.swing.JPanel();
        javax.swing.JLabel jLabelRobot4 = new javax.swing.JLabel();
        javax.swing.JLabel jLabelRobot5 = new javax.swing.JLabel();
        jLabelStateRobot2 = new javax.swing.JLabel();
        jLabelStateRobot1 = new javax.swing.JLabel();
        javax.swing.JPanel jPanelMainStateStatus = new javax.swing.JPanel();
        javax.swing.JLabel jLabelRobot3 = new javax.swing.JLabel();
        jLabelStateMain = new javax.swing.JLabel();
        jLabelStateStep = new javax.swing.JLabel();
        javax.swing.JPanel jPanel3 = new javax.swing.JPanel();

        setBorder(javax.swing.BorderFactory.createEmptyBorder(1, 1, 1, 1));
        // Equal minimum and maximum heights fix the card at 200 pixels tall, while its width can
        // stretch.
        setMaximumSize(new java.awt.Dimension(32779, 200));
        setMinimumSize(new java.awt.Dimension(12, 200));
        setPreferredSize(new java.awt.Dimension(423, 200));
        // Stacks the child panels top to bottom in the order they are added: top spacer,
        // measurements, connection, state status and bottom spacer.
        setLayout(new javax.swing.BoxLayout(this, javax.swing.BoxLayout.Y_AXIS));

        // An empty spacer panel, 25 pixels high, that leaves room above the first titled panel.
        jPanel1.setMaximumSize(new java.awt.Dimension(32767, 25));
        jPanel1.setPreferredSize(new java.awt.Dimension(376, 25));

        javax.swing.GroupLayout jPanel1Layout = new javax.swing.GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 386, Short.MAX_VALUE)
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 25, Short.MAX_VALUE)
        );

        add(jPanel1);

        jPanelMeasurements.setBorder(javax.swing.BorderFactory.createTitledBorder("Measurement status"));
        jPanelMeasurements.setMaximumSize(new java.awt.Dimension(32767, 50));
        jPanelMeasurements.setPreferredSize(new java.awt.Dimension(392, 50));

        jLabel1.setText("Number saved");

        jLabelNumberOfMeasurments.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        // Initial text before any update; handleDualRobotCalibState replaces it with the "n of m"
        // form.
        jLabelNumberOfMeasurments.setText("0");

        javax.swing.GroupLayout jPanelMeasurementsLayout = new javax.swing.GroupLayout(jPanelMeasurements);
        jPanelMeasurements.setLayout(jPanelMeasurementsLayout);
        jPanelMeasurementsLayout.setHorizontalGroup(
            jPanelMeasurementsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanelMeasurementsLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabel1)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jLabelNumberOfMeasurments, javax.swing.GroupLayout.DEFAULT_SIZE, 244, Short.MAX_VALUE)
                .addContainerGap())
        );
        jPanelMeasurementsLayout.setVerticalGroup(
            jPanelMeasurementsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanelMeasurementsLayout.createSequentialGroup()
                .addGroup(jPanelMeasurementsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel1)
                    .addComponent(jLabelNumberOfMeasurments))
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        add(jPanelMeasurements);

        // Built like the other panels, but the constructor hides it, so BoxLayout gives it no
        // space.
        jPanelConnection.setBorder(javax.swing.BorderFactory.createTitledBorder("Connection status"));
        jPanelConnection.setMaximumSize(new java.awt.Dimension(32767, 75));
        jPanelConnection.setPreferredSize(new java.awt.Dimension(392, 75));

        // Placeholder texts shown until the first update replaces them with a connected or
        // not-connected sentence.
        jLabelRobot1.setText("Waiting for connection to this robot");

        jLabelRobot2.setText("Waiting for connection to the second robot");

        javax.swing.GroupLayout jPanelConnectionLayout = new javax.swing.GroupLayout(jPanelConnection);
        jPanelConnection.setLayout(jPanelConnectionLayout);
        jPanelConnectionLayout.setHorizontalGroup(
            jPanelConnectionLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanelConnectionLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanelConnectionLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jLabelRobot1, javax.swing.GroupLayout.DEFAULT_SIZE, 362, Short.MAX_VALUE)
                    .addGroup(jPanelConnectionLayout.createSequentialGroup()
                        .addComponent(jLabelRobot2, javax.swing.GroupLayout.DEFAULT_SIZE, 350, Short.MAX_VALUE)
                        .addContainerGap()))
            )
        );
        jPanelConnectionLayout.setVerticalGroup(
            jPanelConnectionLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanelConnectionLayout.createSequentialGroup()
                .addComponent(jLabelRobot1)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jLabelRobot2)
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        add(jPanelConnection);

        // BorderLayout puts the main-state panel at NORTH and the per-robot panel at CENTER, so
        // the main and step lines appear above the two robot lines.
        jPanelStateStatus.setBorder(javax.swing.BorderFactory.createTitledBorder("State status"));
        jPanelStateStatus.setMaximumSize(new java.awt.Dimension(32767, 115));
        jPanelStateStatus.setMinimumSize(new java.awt.Dimension(0, 0));
        jPanelStateStatus.setPreferredSize(new java.awt.Dimension(392, 115));
        jPanelStateStatus.setLayout(new java.awt.BorderLayout());

        jPanelRobotStateStatus.setBorder(javax.swing.BorderFactory.createEmptyBorder(1, 1, 1, 1));
        jPanelRobotStateStatus.setMaximumSize(new java.awt.Dimension(32767, 115));

        jLabelRobot4.setText("This Robot");

        jLabelRobot5.setText("Second Robot");

        jLabelStateRobot2.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        jLabelStateRobot2.setText("Not connected");

        jLabelStateRobot1.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        // Initial per-robot state text, kept until the first update calls setText with the robot's
        // state.
        jLabelStateRobot1.setText("Not connected");

        javax.swing.GroupLayout jPanelRobotStateStatusLayout = new javax.swing.GroupLayout(jPanelRobotStateStatus);
        jPanelRobotStateStatus.setLayout(jPanelRobotStateStatusLayout);
        jPanelRobotStateStatusLayout.setHorizontalGroup(
            jPanelRobotStateStatusLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanelRobotStateStatusLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanelRobotStateStatusLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(jPanelRobotStateStatusLayout.createSequentialGroup()
                        .addComponent(jLabelRobot5)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jLabelStateRobot2, javax.swing.GroupLayout.DEFAULT_SIZE, 246, Short.MAX_VALUE))
                    .addGroup(jPanelRobotStateStatusLayout.createSequentialGroup()
                        .addComponent(jLabelRobot4, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jLabelStateRobot1, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                .addContainerGap())
        );
        // The first robot row starts with no gap above it and aligns on leading edges, while the
        // second robot row aligns on baselines.
        jPanelRobotStateStatusLayout.setVerticalGroup(
            jPanelRobotStateStatusLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanelRobotStateStatusLayout.createSequentialGroup()
                .addGap(0, 0, 0)
                .addGroup(jPanelRobotStateStatusLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jLabelStateRobot1)
                    .addComponent(jLabelRobot4))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanelRobotStateStatusLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelRobot5)
                    .addComponent(jLabelStateRobot2)))
        );

        jPanelStateStatus.add(jPanelRobotStateStatus, java.awt.BorderLayout.CENTER);

        jPanelMainStateStatus.setBorder(javax.swing.BorderFactory.createEmptyBorder(1, 1, 1, 1));
        jPanelMainStateStatus.setMaximumSize(new java.awt.Dimension(32767, 115));

        jLabelRobot3.setText("Main state");

        jLabelStateMain.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        jLabelStateMain.setText("Not connected");

        jLabelStateStep.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        // This placeholder is overwritten by the constructor's call to showStateStepStatus(false)
        // before the card is used.
        jLabelStateStep.setText("step text");

        javax.swing.GroupLayout jPanelMainStateStatusLayout = new javax.swing.GroupLayout(jPanelMainStateStatus);
        jPanelMainStateStatus.setLayout(jPanelMainStateStatusLayout);
        // The step label gets its own row, indented by a fixed 85-pixel gap and right-aligned, so
        // it sits under the main state text.
        jPanelMainStateStatusLayout.setHorizontalGroup(
            jPanelMainStateStatusLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanelMainStateStatusLayout.createSequentialGroup()
                .addGroup(jPanelMainStateStatusLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(jPanelMainStateStatusLayout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(jLabelRobot3)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jLabelStateMain, javax.swing.GroupLayout.DEFAULT_SIZE, 270, Short.MAX_VALUE))
                    .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jPanelMainStateStatusLayout.createSequentialGroup()
                        .addGap(85, 85, 85)
                        .addComponent(jLabelStateStep, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                .addContainerGap())
        );
        // A fixed 3-pixel gap separates the main state row from the step row.
        jPanelMainStateStatusLayout.setVerticalGroup(
            jPanelMainStateStatusLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanelMainStateStatusLayout.createSequentialGroup()
                .addGroup(jPanelMainStateStatusLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelRobot3)
                    .addComponent(jLabelStateMain))
                .addGap(3, 3, 3)
                .addComponent(jLabelStateStep))
        );

        jPanelStateStatus.add(jPanelMainStateStatus, java.awt.BorderLayout.NORTH);

        add(jPanelStateStatus);

        // A thin 2-pixel spacer that closes the bottom of the stack.
        jPanel3.setMaximumSize(new java.awt.Dimension(32767, 2));
        jPanel3.setMinimumSize(new java.awt.Dimension(0, 2));
        jPanel3.setPreferredSize(new java.awt.Dimension(435, 2));

        javax.swing.GroupLayout jPanel3Layout = new javax.swing.GroupLayout(jPanel3);
        jPanel3.setLayout(jPanel3Layout);
        jPanel3Layout.setHorizontalGroup(
            jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 386, Short.MAX_VALUE)
        );
        jPanel3Layout.setVerticalGroup(
            jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 2, Short.MAX_VALUE)
        );

        add(jPanel3);
    }// </editor-fold>//GEN-END:initComponents

    // Variables declaration//GEN-BEGIN:variables
    private javax.swing.JLabel jLabelNumberOfMeasurments;
    /**
     * Connection sentence labels for each robot, both inside jPanelConnection.
     */
    private javax.swing.JLabel jLabelRobot1;
    private javax.swing.JLabel jLabelRobot2;
    private javax.swing.JLabel jLabelStateMain;
    private javax.swing.JLabel jLabelStateRobot1;
    private javax.swing.JLabel jLabelStateRobot2;
    /**
     * Step label, written on update only while showStateStepStatus is true.
     */
    private javax.swing.JLabel jLabelStateStep;
    /**
     * Kept as a field so the constructor can hide it after initComponents builds it.
     */
    private javax.swing.JPanel jPanelConnection;
    // End of variables declaration//GEN-END:variables

}
