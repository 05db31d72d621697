/*
 * Shows six deviation figures from a CalibrationResult in a titled grid: the mean, standard
 * deviation and maximum of the position and of the rotation. update writes each figure scaled by
 * 1000, or writes dashes when there is no result. setResult recolours the border and labels. The
 * static number format, column widths, label factory and colouring routine are also used by
 * DualRobotResultScaleCard, so changing them changes both cards. The constructor assigns title and
 * fontFactory before calling initComponents, because initComponents reads both.
 */
package com.ur.polyscope.calibration.dualrobot;

import com.ur.lang.DecimalFormatFactory;
import com.ur.polyscope.calibration.communication.CalibrationResult;
import com.ur.swing.CardPanel;
import com.ur.swing.URFontFactory;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.text.DecimalFormat;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

import org.jdesktop.swingx.JXTitledSeparator;

class DualRobotResultCard extends CardPanel{
    /**
     * Rounds half-even to three decimals and always prints at least one integer digit. Examples:
     * 0.5 gives "0.500" and 12.25 gives "12.250".
     */
    static final DecimalFormat decimalformat = DecimalFormatFactory.createHalfEvenDecimalFormat("####0.000");

    /**
     * Widths in pixels, used as the minimum, preferred and maximum size of GroupLayout columns,
     * which fixes each column's width. NUMBER_UNIT_SPACE is the gap between a value and its unit.
     */
    static final int NUMBER_UNIT_SPACE = 5;
    static final int VALUE_SPACE = 75;
    static final int UNIT_SPACE = 35;
    static final int TITLE_SPACE = 160;

    /**
     * Used both as the panel name, which setBorderTitleAndColor reads for the border title, and as
     * the separator text.
     */
    private String title = "";
    private final URFontFactory fontFactory;
    
    /**
     * Creates new card that shows calibration results.
     */
    public DualRobotResultCard(final String title, URFontFactory fontFactory) {
        this.fontFactory = fontFactory;
        this.title = title;
        
        initComponents();
    }

    /**
     * Update the information in this card based on the result.
     */
    public void update(final CalibrationResult result) {
        // With no result, all six value labels show "-" instead of keeping the previous numbers.
        if (result == null) {
            final String no_result = "-";
            jLabelMeanPos.setText(no_result);
            jLabelMeanRot.setText(no_result);
            jLabelStdPos.setText(no_result);
            jLabelStdRot.setText(no_result);
            jLabelMaxPos.setText(no_result);
            jLabelMaxRot.setText(no_result);
        } else {
            // The factor of 1000 matches the mm and mrad unit labels next to these values. For
            // example, a mean position of 0.0004 is shown as "0.400".
            jLabelMeanPos.setText(decimalformat.format(result.getMeanPos()*1000.0));
            jLabelMeanRot.setText(decimalformat.format(result.getMeanRot()*1000.0));
            jLabelStdPos.setText(decimalformat.format(result.getStdPos()*1000.0));
            jLabelStdRot.setText(decimalformat.format(result.getStdRot()*1000.0));
            jLabelMaxPos.setText(decimalformat.format(result.getMaxPos()*1000.0));
            jLabelMaxRot.setText(decimalformat.format(result.getMaxRot()*1000.0));
        }
    }

    /*
     * Marks the panel's border and labels green if result is true, red if
     * result is false, and gives it a plain black titled border if result
     * is null.
     */
    static void setBorderTitleAndColor(final JPanel panel, final Boolean result) {
        // Black remains the label colour when result is null, which undoes any earlier green or
        // red.
        Color color = Color.BLACK;
        // Inner padding between the coloured line and the panel contents, 4 pixels on the right
        // and 2 on the other sides.
        final Border margin = new EmptyBorder(2, 2, 2, 4);
        if (result == null) {
            // The title text comes from the panel's name, so callers must set that name, as both
            // cards do in initComponents.
            panel.setBorder(BorderFactory.createTitledBorder(panel.getName()));
        } else {
            if (result) {
                // The colour is darkened twice to give a deeper shade of green, and of red in the
                // other branch.
                color = Color.GREEN.darker().darker();
            } else {
                color = Color.RED.darker().darker();
            }

            // The coloured line border and the margin are combined, then wrapped in a titled
            // border that carries the panel name.
            panel.setBorder(BorderFactory.createTitledBorder(new CompoundBorder(BorderFactory.createLineBorder(color), margin), panel.getName()));

            // The border set just above is a TitledBorder, so this cast holds. Only after the cast
            // can the title colour be set.
            final TitledBorder tmp = (TitledBorder) panel.getBorder();
            tmp.setTitleColor(color);
        }
        // Only labels that are direct children of the panel are recoloured. The title separator
        // and any nested components keep their colours.
        for (Component component : panel.getComponents()) {
            if (component instanceof JLabel) {
                JLabel label = (JLabel) component;
                label.setForeground(color);
            }
        }
    }

    /**
     * true gives green, false gives red and null gives a neutral border.
     */
    public void setResult(final Boolean result){
        setBorderTitleAndColor(jTitlePanel,result);
    }

    /**
     * Every label in both result cards is built here with the small relative font, so text size
     * stays the same across them.
     */
    static JLabel makeSmallLabel(String text, URFontFactory fontFactory, int aligment) {
        JLabel label = new JLabel();
        label.setFont(fontFactory.getRelativeFont(URFontFactory.Size.SMALL));
        label.setHorizontalAlignment(aligment);
        label.setText(text);
        return label;
    }

    private void initComponents() {

        JLabel jLabelMeanDeviation = makeSmallLabel("Mean deviation", fontFactory, SwingConstants.LEFT);
        JLabel jLabel3mm = makeSmallLabel("mm", fontFactory, SwingConstants.LEFT);
        JLabel jLabel4mrad = makeSmallLabel("mrad", fontFactory, SwingConstants.LEFT);

        JLabel jLabelStandardDeviation = makeSmallLabel("Standard deviation", fontFactory, SwingConstants.LEFT);
        JLabel jLabel5mm = makeSmallLabel("mm", fontFactory, SwingConstants.LEFT);
        JLabel jLabel6mrad = makeSmallLabel("mrad", fontFactory, SwingConstants.LEFT);

        JLabel jLabelMaxDeviation = makeSmallLabel("Max deviation", fontFactory, SwingConstants.LEFT);
        JLabel jLabel8mm = makeSmallLabel("mm", fontFactory, SwingConstants.LEFT);
        JLabel jLabel9mrad = makeSmallLabel("mrad", fontFactory, SwingConstants.LEFT);

        // The panel name is set to title so that setBorderTitleAndColor can read it later.
        jTitlePanel = new JPanel();
        jTitlePanel.setName(title);
        jTitlePanel.add(new JXTitledSeparator(title));
        jTitlePanel.setMaximumSize(new Dimension(1000, 100));
        jTitlePanel.setMinimumSize(new Dimension(0, 60));
        jTitlePanel.setPreferredSize(new java.awt.Dimension(500, 80));

        // Value labels are right-aligned so the digits line up against their unit columns. They
        // show "0" until update is first called.
        jLabelMeanPos = makeSmallLabel("0", fontFactory, SwingConstants.RIGHT);
        jLabelMeanRot = makeSmallLabel("0", fontFactory, SwingConstants.RIGHT);
        jLabelStdPos = makeSmallLabel("0", fontFactory, SwingConstants.RIGHT);
        jLabelStdRot = makeSmallLabel("0", fontFactory, SwingConstants.RIGHT);
        jLabelMaxPos = makeSmallLabel("0", fontFactory, SwingConstants.RIGHT);
        jLabelMaxRot = makeSmallLabel("0", fontFactory, SwingConstants.RIGHT);

        setLayout(new javax.swing.BoxLayout(this, javax.swing.BoxLayout.Y_AXIS));


        javax.swing.GroupLayout jTitlePanelLayout = new javax.swing.GroupLayout(jTitlePanel);
        jTitlePanel.setLayout(jTitlePanelLayout);
        // Columns from left to right: row titles, a flexible gap of 0 to 200 pixels, rotation
        // values, mrad, position values, and mm. Rotation comes before position in each row.
        jTitlePanelLayout.setHorizontalGroup(
                jTitlePanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.CENTER)
                .addGroup(jTitlePanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jTitlePanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addComponent(jLabelMeanDeviation, TITLE_SPACE,TITLE_SPACE,TITLE_SPACE)
                .addComponent(jLabelStandardDeviation, TITLE_SPACE,TITLE_SPACE,TITLE_SPACE)
                .addComponent(jLabelMaxDeviation, TITLE_SPACE,TITLE_SPACE,TITLE_SPACE))
                .addGap(0, 5, 200)
                .addGroup(jTitlePanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                .addComponent(jLabelMeanRot, VALUE_SPACE,VALUE_SPACE,VALUE_SPACE)
                .addComponent(jLabelStdRot, VALUE_SPACE,VALUE_SPACE,VALUE_SPACE)
                .addComponent(jLabelMaxRot, VALUE_SPACE,VALUE_SPACE,VALUE_SPACE))
                .addGap(NUMBER_UNIT_SPACE, NUMBER_UNIT_SPACE, NUMBER_UNIT_SPACE)
                .addGroup(jTitlePanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                .addComponent(jLabel4mrad, UNIT_SPACE,UNIT_SPACE,UNIT_SPACE)
                .addComponent(jLabel6mrad, UNIT_SPACE,UNIT_SPACE,UNIT_SPACE)
                .addComponent(jLabel9mrad, UNIT_SPACE,UNIT_SPACE,UNIT_SPACE))
                .addGroup(jTitlePanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                .addComponent(jLabelMeanPos, VALUE_SPACE,VALUE_SPACE,VALUE_SPACE)
                .addComponent(jLabelStdPos, VALUE_SPACE,VALUE_SPACE,VALUE_SPACE)
                .addComponent(jLabelMaxPos, VALUE_SPACE,VALUE_SPACE,VALUE_SPACE))
                .addGap(NUMBER_UNIT_SPACE, NUMBER_UNIT_SPACE, NUMBER_UNIT_SPACE)
                .addGroup(jTitlePanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                .addComponent(jLabel3mm, UNIT_SPACE,UNIT_SPACE,UNIT_SPACE)
                .addComponent(jLabel5mm, UNIT_SPACE,UNIT_SPACE,UNIT_SPACE)
                .addComponent(jLabel8mm, UNIT_SPACE,UNIT_SPACE,UNIT_SPACE))
                ));

        // Three rows: mean, standard deviation and maximum. Each row aligns its title, rotation
        // value, mrad, position value and mm.
        jTitlePanelLayout.setVerticalGroup(
                jTitlePanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.CENTER)
                .addGroup(jTitlePanelLayout.createSequentialGroup()
                .addGroup(jTitlePanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addComponent(jLabelMeanDeviation)
                .addComponent(jLabelMeanRot)
                .addComponent(jLabel4mrad)
                .addComponent(jLabelMeanPos)
                .addComponent(jLabel3mm))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jTitlePanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                .addComponent(jLabelStandardDeviation)
                .addComponent(jLabelStdRot)
                .addComponent(jLabel6mrad)
                .addComponent(jLabelStdPos)
                .addComponent(jLabel5mm))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jTitlePanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                .addComponent(jLabelMaxDeviation)
                .addComponent(jLabelMaxRot)
                .addComponent(jLabel9mrad)
                .addComponent(jLabelMaxPos)
                .addComponent(jLabel8mm))));

        add(jTitlePanel);
    }
    
    /**
     * Value labels that update rewrites. They are filled in by initComponents.
     */
    private JLabel jLabelMeanPos;
    private JLabel jLabelMeanRot;
    private JLabel jLabelStdPos;
    private JLabel jLabelStdRot;
    private JLabel jLabelMaxPos;
    private JLabel jLabelMaxRot;
    /**
     * Titled panel whose border and direct labels setResult recolours.
     */
    private JPanel jTitlePanel;
}
