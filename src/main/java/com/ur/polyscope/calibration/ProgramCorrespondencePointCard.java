/*
 * Card panel that shows one correspondence point: its tool position and orientation, the old joint
 * configuration, the taught configuration and the residual error, with a button that starts
 * teaching. Pressing the button builds a relative waypoint from the point's recorded pose and
 * switches to the move tab with it. When this card is entered again, enter copies that waypoint's
 * joint vector into the point that was being shown, then takes up the new argument and refreshes
 * the labels through update. teachWaypointNode is the state carried across that round trip: the
 * button sets it and enter clears it.
 */
package com.ur.polyscope.calibration;

import com.ur.lang.DecimalFormatFactory;
import com.ur.move.MoveTab;
import com.ur.polyscope.program.nodes.move.PositionNodeType;
import com.ur.swing.CardPanel;
import com.ur.util.logging.Log;

import gui.installation.services.LookupServiceFacade;
import gui.program.EntityFactory;
import gui.program.position.WaypointNode;

import java.text.DecimalFormat;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.LayoutStyle;
import javax.vecmath.Point3d;

public class ProgramCorrespondencePointCard extends CardPanel {

    /**
     * Two decimals with half-even rounding, used for position, orientation and both joint
     * configurations.
     */
    private static DecimalFormat f2 = DecimalFormatFactory.createHalfEvenDecimalFormat("0.00");
        /**
         * Exponent notation, used only for the residual error.
         */
        private static DecimalFormat f3 = DecimalFormatFactory.createHalfEvenDecimalFormat("00.###E0");

    /**
     * Non-null only between a press of the teach button and the next call to enter.
     */
    private WaypointNode teachWaypointNode = null;
    /**
     * Point currently displayed. It keeps its value when enter receives an argument of another
     * type.
     */
    private ProgramCorrespondencePointNode wp = null;

    public ProgramCorrespondencePointCard() {
        initComponents();
    }

    @Override
    public void enter(Object o) {
        super.enter(o);
        // The taught joints are written into the previous wp before wp can be replaced by the new
        // argument. Otherwise they would land on the wrong point.
        if (teachWaypointNode != null) {
            if (wp!=null && teachWaypointNode.getJointPositionVector()!=null){
                wp.setTeachedJointPosition(teachWaypointNode.getJointPositionVector());
            } else {
                Log.error("Error in ProgramCorrecpondancePointNode enter, wp was null with teachWaypointNode not null");
            }
            // Cleared on both branches, so a later enter cannot apply the same waypoint a second
            // time.
            teachWaypointNode = null;
        }
        // Any other argument leaves the displayed point and all labels unchanged.
        if (o instanceof ProgramCorrespondencePointNode) {
            wp = (ProgramCorrespondencePointNode) o;
            update();
        }
    }

    private void update() {
        // Until a point has been entered, the labels keep the placeholder texts set in
        // initComponents.
        if (wp == null)return;

        String UNDEFINED_TEXT = " --- ";

        // Position and orientation are computed from the old joints, so an undefined old
        // configuration blanks all three pose labels together.
        if (wp.getOldJointPosition().isUndefined()) {
            labelRotation.setText(UNDEFINED_TEXT);
            labelPosition.setText(UNDEFINED_TEXT);
            labelOldConfiguration.setText(UNDEFINED_TEXT);
        } else {
            labelRotation.setText(point3dToString(wp.getToolAxisAngle(), f2));
            labelPosition.setText(point3dToString(wp.getToolPosition(), f2));
            labelOldConfiguration.setText(wp.getOldJointPosition().toString(f2));
        }
        
        // The taught configuration and the error are shown only once isTeached reports that the
        // taught vector is no longer the old one. A point that has never been taught shows " --- "
        // for both.
        if(wp.getTeachedJointPosition() != null && wp.isTeached()){
            labelNewConfiguration.setText(wp.getTeachedJointPosition().toString(f2));
            jResidualError.setText(f3.format(wp.error));
        } else {
            labelNewConfiguration.setText(UNDEFINED_TEXT);
            jResidualError.setText(UNDEFINED_TEXT);
        }
        
        
    }

    /**
     * For example, (0.125, 1, -2) with the two-decimal format gives "[ 0.12, 1.00, -2.00 ] ",
     * because 0.125 rounds half-even down to 0.12. The trailing space is part of the result.
     */
    String point3dToString(Point3d value, DecimalFormat f) {
        return "[ " + f.format(value.x) + ", " + f.format(value.y) + ", " + f.format(value.z) + " ] ";
    }

    /**
     * Value labels go into fields because update rewrites them. The caption labels and the button
     * stay local. The initial texts here are replaced once a point is entered.
     */
    private void initComponents() {

        JLabel jLabel1 = new JLabel();
        JLabel jLabel2 = new JLabel();
        labelPosition = new JLabel();
        JLabel jLabel4 = new JLabel();
        labelRotation = new JLabel();
        JLabel jLabel6 = new JLabel();
        labelOldConfiguration = new JLabel();
        JButton jButtonTeach = new JButton();
        JLabel jLabel7 = new JLabel();
        labelNewConfiguration = new JLabel();
        JLabel jLabel3 = new JLabel();
        jResidualError = new JLabel();

        jLabel1.setText("Waypoint");

        jLabel2.setText("Position:");

        labelPosition.setText("(0,0,0)");

        jLabel4.setText("Orientation");

        labelRotation.setText("(0,0,0)");

        jLabel6.setText("Old configuration");

        labelOldConfiguration.setText("[0,0,0,0,0,0]");

        jButtonTeach.setText("Teach new position");
        jButtonTeach.addActionListener(evt -> jButtonTeachActionPerformed());

        jLabel7.setText("New configuration");

        labelNewConfiguration.setText("[0,0,0,0,0,0]");

        jLabel3.setText("Residual error");

        jResidualError.setText("-----");

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        // Horizontal layout: a 30-pixel left margin, value labels indented 12 pixels beneath their
        // 12-pixel-indented captions, and a button that is at least 228 wide by preference and
        // stretches to the full width.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGap(30, 30, 30)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jButtonTeach, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 228, Short.MAX_VALUE)
                    .addComponent(jLabel1)
                    .addGroup(layout.createSequentialGroup()
                        .addGap(12, 12, 12)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jLabel4)
                            .addComponent(jLabel2)
                            .addGroup(layout.createSequentialGroup()
                                .addGap(12, 12, 12)
                                .addComponent(labelPosition))
                            .addGroup(layout.createSequentialGroup()
                                .addGap(12, 12, 12)
                                .addComponent(labelRotation))
                            .addComponent(jLabel6)
                            .addGroup(layout.createSequentialGroup()
                                .addGap(12, 12, 12)
                                .addComponent(labelOldConfiguration))
                            .addComponent(jLabel7)
                            .addGroup(layout.createSequentialGroup()
                                .addGap(12, 12, 12)
                                .addComponent(labelNewConfiguration))
                            .addComponent(jLabel3)
                            .addGroup(layout.createSequentialGroup()
                                .addGap(12, 12, 12)
                                .addComponent(jResidualError)))))
                .addContainerGap())
        );
        // Vertical layout: a single column with related spacing, an extra 16-pixel gap before the
        // residual error, and a button that prefers a height of 89 and takes up any remaining
        // height.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabel1)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jLabel2)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(labelPosition)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jLabel4)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(labelRotation)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jLabel6)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(labelOldConfiguration)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jLabel7)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(labelNewConfiguration)
                .addGap(16, 16, 16)
                .addComponent(jLabel3)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jResidualError)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jButtonTeach, GroupLayout.DEFAULT_SIZE, 89, Short.MAX_VALUE)
                .addContainerGap())
        );
    }

    private void jButtonTeachActionPerformed() {
        // Requires wp to be set, because the next step reads its old joints and tool pose.
        teachWaypointNode = LookupServiceFacade.get(EntityFactory.class).createWaypointNode();
        teachWaypointNode.setPositionNodeType(PositionNodeType.RELATIVE);
        teachWaypointNode.setRelativeFromPosition(wp.getOldJointPosition(), wp.getToolPosition(), wp.getToolAxisAngle());
        // The waypoint is stored in teachWaypointNode before the switch. The next enter of this
        // card reads its joint vector and copies it into wp.
        stackCurrentCardAndSwitchTo(MoveTab.class, teachWaypointNode);
    }

    public void updateResidualErrorLabel() {
    }

    /**
     * Only labels that update rewrites are kept as fields.
     */
    private JLabel labelNewConfiguration;
    private JLabel labelOldConfiguration;
    private JLabel labelPosition;
    private JLabel labelRotation;
    private JLabel jResidualError;
}
