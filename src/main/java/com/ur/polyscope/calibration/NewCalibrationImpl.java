/*
 * Builds a calibration card with two titled sections. In the joint/robot replacement section, a
 * toggle button forwards its events to the injected program-correction screen. In the kinematics
 * section, a button asks the main calibration window to enter dual calibration. The constructor
 * stores the action and then lays out every widget once with nested GroupLayouts. The dual
 * calibration button needs setMainCalibration to have run, because mainCalibWindow stays null
 * until then.
 */
package com.ur.polyscope.calibration;

import com.ur.polyscope.calibration.programcorrection.ProgramCorrectionAccessScreen;
import com.ur.swing.AbstractActionDefinition;
import com.ur.swing.ActionDefinition;
import com.ur.swing.WidgetFactory;

import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.inject.Inject;
import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;

public class NewCalibrationImpl extends NewCalibration {
    private final WidgetFactory widgetFactory;

    @Inject
    public NewCalibrationImpl(
            ProgramCorrectionAccessScreen action,
            WidgetFactory widgetFactory) {
        this.widgetFactory = widgetFactory;
        // Must be assigned before setMainCalibration is called, because the inherited setter
        // passes the window on to this action.
        this.action = action;
        // The layout is built in the constructor, so widgetFactory must be set above this call,
        // since the toggle button is created through that factory.
        initComponents(action);
    }

    /**
     * Only enables the button it is handed; it never disables anything or checks which button it
     * got.
     */
    @Override
    public void handleSecretSwipe(JButton jButton) {
        jButton.setEnabled(true);
    }

    @SuppressWarnings("unchecked")
    private void initComponents(ProgramCorrectionAction action) {
        //TODO i18n
        JPanel jPanel1 = new JPanel();
        JPanel jPanel3 = new JPanel();
        // The button's definition is a new wrapper whose clicks are forwarded to the injected
        // action, so the Function property set here lands on the wrapper, not on the shared
        // action.
        AbstractButton jButtonProgramCorrection = widgetFactory.createToggleButton(
                new AbstractActionDefinition() {
                    {
                        // Runs in the wrapper's instance initializer, so the property is already
                        // set when createToggleButton receives the definition.
                        putValue("Function", ActionDefinition.Function.INLINE_ACTION);
                    }

                    @Override
                    public void actionPerformed(ActionEvent e) {
                        action.actionPerformed(e);
                    }
                }
        );
        jButtonProgramCorrection.setSelected(false);
        JLabel jLabel4 = new JLabel();
        JPanel jPanel2 = new JPanel();
        JPanel jPanel5 = new JPanel();
        JButton jButtonDualRobotCalibration = new JButton();
        JLabel jLabel5 = new JLabel();

        jPanel1.setBorder(BorderFactory.createTitledBorder("Joint/Robot replacement"));

        // The 280 width matches the button's preferred width in the horizontal group below.
        jPanel3.setPreferredSize(new Dimension(280, 46));

        jButtonProgramCorrection.setText("<html>Program correction<br>- by key-waypoints</html>");

        GroupLayout jPanel3Layout = new GroupLayout(jPanel3);
        jPanel3.setLayout(jPanel3Layout);
        // The button may grow from its default minimum past 280 up to Short.MAX_VALUE, so it fills
        // the panel's width.
        jPanel3Layout.setHorizontalGroup(
            jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(jButtonProgramCorrection, GroupLayout.DEFAULT_SIZE, 280, Short.MAX_VALUE)
        );
        // The button keeps its preferred height, and the trailing gap of 0 to Short.MAX_VALUE
        // takes any extra height, which keeps the button at the top.
        jPanel3Layout.setVerticalGroup(
            jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(jPanel3Layout.createSequentialGroup()
                    .addComponent(jButtonProgramCorrection, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addGap(0, 0, Short.MAX_VALUE))
        );

        // Wrapped in html so the label can show line breaks and a numbered list instead of a
        // single line.
        jLabel4.setText("<html>" + //TODO i18n
"Method for correcting programs after joint or robot replacement" +
"<br><ol>" +
"<li>Exit Expert mode</li>" +
"<li>Select \"Program Correction\" in Hamburger menu</li>" +
"<li>Load program(s) with key-waypoints</li>" +
"<li>Select and redefine key-waypoints</li>" +
"<li>When programs are loaded they will be corrected</li>" +
"<li>Test the corrected program<br>The accuracy can be improved by adding additional key-waypoints</li>" +
"</ol></html>");
        // Top alignment keeps the instructions level with the button when the label is taller than
        // its text.
        jLabel4.setVerticalAlignment(SwingConstants.TOP);

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        // The row is a container gap, then the button panel at its preferred width, a fixed
        // 18-pixel gap, and the label with a preferred width of 0 and a maximum of
        // Short.MAX_VALUE, so the label takes whatever width is left.
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(jPanel1Layout.createSequentialGroup()
                    .addContainerGap()
                    .addComponent(jPanel3, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addGap(18, 18, 18)
                    .addComponent(jLabel4, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)
                    .addContainerGap())
        );
        // Both children default to 236 pixels high and may stretch, so the label and the button
        // panel share the same height.
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(jLabel4, GroupLayout.DEFAULT_SIZE, 236, Short.MAX_VALUE)
                .addComponent(jPanel3, GroupLayout.DEFAULT_SIZE, 236, Short.MAX_VALUE)
        );

        jPanel2.setBorder(BorderFactory.createTitledBorder("Kinematics calibration"));

        jPanel5.setPreferredSize(new java.awt.Dimension(280, 251));

        jButtonDualRobotCalibration.setText("<html>Dual Robot Calibration</html>");
        jButtonDualRobotCalibration.addActionListener(evt -> jButtonDualRobotCalibrationActionPerformed());

        GroupLayout jPanel5Layout = new GroupLayout(jPanel5);
        jPanel5.setLayout(jPanel5Layout);
        jPanel5Layout.setHorizontalGroup(
            jPanel5Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(jButtonDualRobotCalibration)
        );
        jPanel5Layout.setVerticalGroup(
            jPanel5Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(jPanel5Layout.createSequentialGroup()
                    .addComponent(jButtonDualRobotCalibration, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                )
        );

        jLabel5.setText("<html>" + //TODO i18n
"Kinematics calibration refines the relation between joint angles and XYZ coordinates. By calibrating the kinematics, the accuracy and linearity of the robot can be improved." +
"</html>");
        jLabel5.setVerticalAlignment(SwingConstants.TOP);

        GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        // Mirrors the replacement section: the button panel at its preferred width, an 18-pixel
        // gap, then the description, which prefers 280 pixels and may grow.
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(jPanel2Layout.createSequentialGroup()
                    .addContainerGap()
                    .addComponent(jPanel5, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addGap(18, 18, 18)
                    .addComponent(jLabel5, GroupLayout.DEFAULT_SIZE, 280, Short.MAX_VALUE)
                    .addContainerGap())
        );
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(jPanel5, GroupLayout.PREFERRED_SIZE, 133, GroupLayout.PREFERRED_SIZE)
                .addComponent(jLabel5)
        );

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        // Both sections share one trailing-aligned column that stretches to the card's full width
        // between container gaps.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                        .addComponent(jPanel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                    .addContainerGap())
        );
        // The replacement section sits above the kinematics section, both at preferred heights
        // with an unrelated-component gap between them; the final container gap can grow to
        // Short.MAX_VALUE, so extra height collects below.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                    .addContainerGap()
                    .addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                    .addComponent(jPanel2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
    }

    /**
     * Precondition: setMainCalibration must have run, otherwise mainCalibWindow is null and the
     * click throws NullPointerException.
     */
    private void jButtonDualRobotCalibrationActionPerformed() {
        mainCalibWindow.enterDualCalib();
    }
}
