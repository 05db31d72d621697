/*
 * Builds the Swing card shown while this robot is in dual-robot calibration slave mode. The centre
 * holds a titled status panel with numbered instructions, the leading edge has a fixed spacer, and
 * an exit button sits along the bottom. The injected DualRobotCalibMain is stored at construction,
 * but MainCalibration has to be supplied afterwards through setMainCalibration. The exit handler
 * uses both objects.
 */
package com.ur.polyscope.calibration.dualrobot;

import com.ur.polyscope.calibration.MainCalibration;
import com.ur.swing.CardPanel;
import com.ur.swing.extensible.ExtensionPoint;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.inject.Inject;
import javax.inject.Singleton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

@ExtensionPoint(value = "CalibrationSlave")
@Singleton
public class DualRobotSlaveStatusCard extends CardPanel {

    /**
     * This stays null until setMainCalibration is called, and the exit handler dereferences it, so
     * it must be set before the button can be pressed.
     */
    private MainCalibration mainCalibration;
    private DualRobotCalibMain dualRobotCalibMain;

    @Inject
    public DualRobotSlaveStatusCard(DualRobotCalibMain dualRobotCalibMain) {
        // This can run before the field assignment because it only builds widgets, and the button
        // listener reads the fields only when it is clicked.
        initComponents();
        this.dualRobotCalibMain = dualRobotCalibMain;
    }

    public void setMainCalibration(MainCalibration mainCalibration) {
        this.mainCalibration = mainCalibration;
    }

    private void initComponents() {

        JPanel jPanel4 = new JPanel();
        JButton jButtonCancel = new JButton();
        // The minimum, preferred and maximum sizes are all 30x0, so the filler gives a fixed
        // 30-pixel left margin.
        Box.Filler filler1 = new Box.Filler(new Dimension(30, 0), new Dimension(30, 0), new Dimension(30, 0));
        JPanel jPanel1 = new JPanel();
        JLabel jLabel1 = new JLabel();

        setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        setLayout(new BorderLayout());

        jButtonCancel.setText("Exit slave mode");
        jButtonCancel.addActionListener(evt -> jButtonCancelActionPerformed());

        GroupLayout jPanel4Layout = new GroupLayout(jPanel4);
        jPanel4.setLayout(jPanel4Layout);
        // The gap can stretch from 0 to Short.MAX_VALUE (306 preferred), which pushes the
        // 144-pixel-wide button against the trailing edge.
        jPanel4Layout.setHorizontalGroup(
                jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(GroupLayout.Alignment.TRAILING, jPanel4Layout.createSequentialGroup()
                                .addGap(0, 306, Short.MAX_VALUE)
                                .addComponent(jButtonCancel, GroupLayout.PREFERRED_SIZE, 144, GroupLayout.PREFERRED_SIZE))
        );
        // The growing container gap keeps the button at the bottom when the panel is taller than
        // it needs to be.
        jPanel4Layout.setVerticalGroup(
                jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(GroupLayout.Alignment.TRAILING, jPanel4Layout.createSequentialGroup()
                                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addComponent(jButtonCancel))
        );

        add(jPanel4, BorderLayout.PAGE_END);
        add(filler1, BorderLayout.LINE_START);

        jPanel1.setBorder(BorderFactory.createTitledBorder("Status"));
        jPanel1.setLayout(new BoxLayout(jPanel1, BoxLayout.PAGE_AXIS));

        // Wrapping the text in html makes JLabel render it as a numbered list.
        jLabel1.setText("<html> \n" +
                "<ol> \n" +
                "<li>This robot now acts as slave</li> \n" +
                "<li>Make sure this robot is interconnected with another robot</li> \n" +
                "<li>Configure the other robot as master</li> \n" +
                "<li>All control is done at the master</li>\n" +
                "</ol> </html>");
        jPanel1.add(jLabel1);

        add(jPanel1, BorderLayout.CENTER);
    }

    /**
     * Slave mode is left in MainCalibration first, then the dual-robot controller runs
     * performExit. A NullPointerException occurs here if setMainCalibration was never called.
     */
    private void jButtonCancelActionPerformed() {
         mainCalibration.exitSlaveCalib();
         dualRobotCalibMain.performExit();
    }
}
