/*
 * Builds a force-torque sensor calibration card with two columns. The left column holds three
 * action buttons, a bold heading and a bordered status box. The right column holds an HTML
 * checklist of preparation steps. Everything is assembled once in the constructor, and the panel
 * is injected as a single instance. Set Calibration Position stacks the current card and switches
 * to the Move tab with a callback whose methods are empty.
 */
package com.ur.polyscope.calibration.forcetorque;

import com.ur.monitor.model.JointPositionVector;
import com.ur.monitor.model.Pose6d;
import com.ur.move.MoveTab;
import com.ur.polyscope.move.legacy.MoveCallback;
import com.ur.swing.CardPanel;
import com.ur.swing.FontFactory;
import com.ur.swing.URFontFactory;
import com.ur.swing.g5.CardBorder;
import com.ur.swing.g5.G5LookAndFeel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import javax.inject.Inject;
import javax.inject.Singleton;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.MatteBorder;

@Singleton
public class FTCalibrationPanel extends CardPanel {

    private final URFontFactory fontFactory;

    @Inject
    public FTCalibrationPanel(FontFactory fontFactory) {
        this.fontFactory = fontFactory;
        // This must follow the field assignment, because building the status label reads
        // fontFactory, which would otherwise still be null.
        initComponents();
    }

    private void initComponents() {
        JPanel calibrationPanel = new JPanel();
        calibrationPanel.setLayout(new BoxLayout(calibrationPanel, BoxLayout.PAGE_AXIS));

        JPanel buttonPanel = createButtonPanel();
        calibrationPanel.add(buttonPanel);
        // Rigid areas add fixed 20 and 5 pixel gaps that do not stretch when the column grows.
        calibrationPanel.add(Box.createRigidArea(new Dimension(0, 20)));

        JLabel calibrationStatusLabel = createCalibrationStatusLabel();
        calibrationPanel.add(calibrationStatusLabel);
        calibrationPanel.add(Box.createRigidArea(new Dimension(0, 5)));

        JPanel calibrationStatusPanel = createCalibrationStatusPanel();
        calibrationPanel.add(calibrationStatusPanel);

        JLabel checklist = createCheckList();

        // The checklist is built apart from the vertical stack because it takes the right grid
        // column.
        assemblePanel(calibrationPanel, checklist);
    }

    private void assemblePanel(JPanel calibrationPanel, JLabel checklist) {
        setLayout(new BorderLayout());
        setBorder(new CardBorder("Force Torque Sensor Calibration"));

        JPanel gridPanel = new JPanel();
        // Zero rows lets the row count grow as needed. With two children and two columns this
        // gives one row, calibration on the left and checklist on the right, each half the width
        // with 5 pixel gaps.
        gridPanel.setLayout(new GridLayout(0, 2, 5, 5));
        gridPanel.setBorder(new EmptyBorder(5, 5, 5, 5));

        gridPanel.add(calibrationPanel);
        gridPanel.add(checklist);

        add(gridPanel);
    }

    private static JLabel createCheckList() {
        JLabel checklist = new JLabel();
        checklist.setText("<html>Before starting the FT sensor Calibration:<br>" +
                "<ul>" +
                "<li>Remove all external equipment from the robot arm.</li>" +
                "<li>Make sure the TCP is [0,0,0] and the Active Payload is 0 kg.</li>" +
                "<li>Press \"Set Calibration Position\" and move the arm to a convenient position with the tool aligned with gravity</li>" +
                "<li>Press \"Start Calibration\"</li>" +
                "<li>If a calibration already exists, you need to reset it before a new calibration can be made</li>" +
                "</ul>"
        +"</html>");
        // JLabel centres its content vertically by default; TOP keeps the checklist at the top of
        // its cell when the cell is taller than the text.
        checklist.setVerticalAlignment(SwingConstants.TOP);
        return checklist;
    }

    private JLabel createCalibrationStatusLabel() {
        JLabel calibrationStatusLabel = new JLabel("Calibration Status");
        calibrationStatusLabel.setAlignmentX(CENTER_ALIGNMENT);
        // A width of Short.MAX_VALUE lets BoxLayout stretch the label across the column, while
        // capping the height at its preferred value keeps it from taking spare vertical space.
        calibrationStatusLabel.setMaximumSize(new Dimension(Short.MAX_VALUE, calibrationStatusLabel.getPreferredSize().height));
        Font boldFont = fontFactory.getRelativeFont(URFontFactory.Style.BOLD);
        calibrationStatusLabel.setFont(boldFont);
        return calibrationStatusLabel;
    }

    private JPanel createButtonPanel() {
        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.PAGE_AXIS));
        // One shared maximum: each button widens to fill the column but stops at 40 pixels high.
        Dimension dimension = new Dimension(Short.MAX_VALUE, 40);

        JButton setPositionButton = new JButton("Set Calibration Position");
        setPositionButton.setMaximumSize(dimension);
        setPositionButton.setAlignmentX(CENTER_ALIGNMENT);
        // flipManager is not declared here, so it is inherited from the superclass; because the
        // callback is empty, no pose chosen on the Move tab is read back by this panel.
        setPositionButton.addActionListener(e -> flipManager.stackCurrentCardAndSwitchTo(MoveTab.class, createEmptyMoveCallback()));

        JButton resetCalibrationButton = new JButton("Reset Calibration");
        resetCalibrationButton.setMaximumSize(dimension);
        resetCalibrationButton.setAlignmentX(CENTER_ALIGNMENT);

        JButton startCalibrationButton = new JButton("Start Calibration");
        startCalibrationButton.setMaximumSize(dimension);
        startCalibrationButton.setAlignmentX(CENTER_ALIGNMENT);

        buttonPanel.add(setPositionButton);
        buttonPanel.add(Box.createRigidArea(new Dimension(0,5)));
        buttonPanel.add(resetCalibrationButton);
        buttonPanel.add(Box.createRigidArea(new Dimension(0,5)));
        buttonPanel.add(startCalibrationButton);
        return buttonPanel;
    }

    private JPanel createCalibrationStatusPanel() {
        JPanel calibrationStatusPanel = new JPanel();
        calibrationStatusPanel.setAlignmentX(CENTER_ALIGNMENT);
        calibrationStatusPanel.setLayout(new BoxLayout(calibrationStatusPanel, BoxLayout.PAGE_AXIS));
        calibrationStatusPanel.setBorder(new CompoundBorder(
                new MatteBorder(2, 2, 2, 2, G5LookAndFeel.UNIVERSAL_ROBOTS_DARK_BLUE),
                new EmptyBorder(5, 5, 5, 5)
        ));

        Box calibrationValidStatusPanel = Box.createHorizontalBox();
        // The height comes from the status panel while it is still empty, so it equals the border
        // insets alone: 2 + 5 on top plus 2 + 5 below, 14 pixels.
        calibrationValidStatusPanel.setMaximumSize(new Dimension(Short.MAX_VALUE, calibrationStatusPanel.getPreferredSize().height));
        calibrationValidStatusPanel.add(new JLabel("Valid calibration: "));
        JLabel yesLabel = new JLabel("Yes");
        yesLabel.setForeground(G5LookAndFeel.RUN_GREEN_FOREGROUND);
        calibrationValidStatusPanel.add(yesLabel);

        Box calibrationDatePanel = Box.createHorizontalBox();
        calibrationDatePanel.setMaximumSize(new Dimension(Short.MAX_VALUE, calibrationStatusPanel.getPreferredSize().height));
        calibrationDatePanel.add(new JLabel("Date of calibration: "));
        // Read once when the panel is built and formatted as year-month-day with dashes; the
        // singleton keeps that text afterwards.
        LocalDate date = LocalDate.now();
        calibrationDatePanel.add(new JLabel(date.format(DateTimeFormatter.ISO_DATE)));

        calibrationStatusPanel.add(calibrationValidStatusPanel);
        calibrationStatusPanel.add(Box.createRigidArea(new Dimension(0,5)));
        calibrationStatusPanel.add(calibrationDatePanel);
        calibrationStatusPanel.add(Box.createRigidArea(new Dimension(0,8)));
        return calibrationStatusPanel;
    }

    private MoveCallback createEmptyMoveCallback() {
        // Both overrides are empty, so leaving the Move tab with either OK or Cancel triggers
        // nothing in this panel.
        return new MoveCallback(){
            @Override
            public void onOk(Pose6d pose, JointPositionVector jointPositionVector, Pose6d otherPose) {
            }

            @Override
            public void onCancel() {
            }
        };
    }

}
