/*
 * Shows two figures from a CalibrationResult, an error from getRefDist and a limit from getRefTol,
 * each scaled by 1000 and labelled in mm. It uses DualRobotResultCard's number format, column
 * widths, label factory and border colouring, so it looks like that card and any change there
 * changes this card too. update writes the numbers or dashes, and setResult colours the panel.
 * title and fontFactory are assigned before initComponents because it reads both.
 */
package com.ur.polyscope.calibration.dualrobot;

import com.ur.polyscope.calibration.communication.CalibrationResult;
import com.ur.swing.CardPanel;
import com.ur.swing.URFontFactory;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import org.jdesktop.swingx.JXTitledSeparator;

class DualRobotResultScaleCard extends CardPanel{
    
    /**
     * Becomes both the panel name, which is read for the border title, and the separator text.
     */
    private String title = "";
    private final URFontFactory fontFactory;
    
    /**
     * Creates new card that shows calibration results.
     */
    public DualRobotResultScaleCard(final String title, URFontFactory fontFactory) {
        this.fontFactory = fontFactory;
        this.title = title;
        
        initComponents();
    }

    /**
     * Update the information in this card based on the result.
     */
    public void update(final CalibrationResult result) {
        // With no result, both labels show "-".
        if (result == null) {
            final String no_result = "-";
            jLabelScaleError.setText(no_result);
            jLabelScaleTolerance.setText(no_result);
        } else {
            // The factor of 1000 matches the mm labels. For example, a reference distance of
            // 0.0021 is shown as "2.100" and a tolerance of 0.005 as "5.000".
            jLabelScaleError.setText(DualRobotResultCard.decimalformat.format(result.getRefDist()*1000.0));
            jLabelScaleTolerance.setText(DualRobotResultCard.decimalformat.format(result.getRefTol()*1000.0));
        }
    }

    /**
     * true gives green, false gives red and null gives a neutral titled border, by way of the
     * shared colouring routine.
     */
    public void setResult(final Boolean result){
        DualRobotResultCard.setBorderTitleAndColor(jTitlePanel,result);
    }

    /**
     * Builds a two-row grid: "Error" with the refDist value, and "Limit" with the refTol value,
     * each followed by mm.
     */
    private void initComponents() {

        JLabel jLabelScale = DualRobotResultCard.makeSmallLabel("Error", fontFactory, SwingConstants.LEFT);
        JLabel jLabel3mm = DualRobotResultCard.makeSmallLabel("mm", fontFactory, SwingConstants.LEFT);

        JLabel jLabelLimit = DualRobotResultCard.makeSmallLabel("Limit", fontFactory, SwingConstants.LEFT);
        JLabel jLabel5mm = DualRobotResultCard.makeSmallLabel("mm", fontFactory, SwingConstants.LEFT);
        

        // The name must match title, because setBorderTitleAndColor uses the panel name as the
        // border title.
        jTitlePanel = new JPanel();
        jTitlePanel.setName(title);

        // Value labels are right-aligned and show "0" until update is first called.
        jLabelScaleTolerance = DualRobotResultCard.makeSmallLabel("0", fontFactory, SwingConstants.RIGHT);
        jLabelScaleError = DualRobotResultCard.makeSmallLabel("0", fontFactory, SwingConstants.RIGHT);

        setLayout(new javax.swing.BoxLayout(this, javax.swing.BoxLayout.Y_AXIS));
        jTitlePanel.add(new JXTitledSeparator(title));
        jTitlePanel.setMaximumSize(new java.awt.Dimension(1000, 100));
        jTitlePanel.setMinimumSize(new java.awt.Dimension(0, 50));
        // The preferred height of 60 is lower than the result card's 80 because this grid has two
        // rows instead of three.
        jTitlePanel.setPreferredSize(new java.awt.Dimension(500, 60));

        javax.swing.GroupLayout jTitlePanelLayout = new javax.swing.GroupLayout(jTitlePanel);
        jTitlePanel.setLayout(jTitlePanelLayout);
        // Columns from left to right: titles, a flexible gap of 0 to 200 pixels, values, a 5-pixel
        // gap, and units. They use the same fixed widths as the result card, so the columns of
        // both cards line up.
        jTitlePanelLayout.setHorizontalGroup(
                jTitlePanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.CENTER)
                .addGroup(jTitlePanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jTitlePanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addComponent(jLabelScale, DualRobotResultCard.TITLE_SPACE,DualRobotResultCard.TITLE_SPACE,DualRobotResultCard.TITLE_SPACE)
                .addComponent(jLabelLimit, DualRobotResultCard.TITLE_SPACE,DualRobotResultCard.TITLE_SPACE,DualRobotResultCard.TITLE_SPACE))
                .addGap(0, 5, 200)
                .addGroup(jTitlePanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                .addComponent(jLabelScaleError, DualRobotResultCard.VALUE_SPACE,DualRobotResultCard.VALUE_SPACE,DualRobotResultCard.VALUE_SPACE)
                .addComponent(jLabelScaleTolerance, DualRobotResultCard.VALUE_SPACE,DualRobotResultCard.VALUE_SPACE,DualRobotResultCard.VALUE_SPACE))
                .addGap(DualRobotResultCard.NUMBER_UNIT_SPACE, DualRobotResultCard.NUMBER_UNIT_SPACE, DualRobotResultCard.NUMBER_UNIT_SPACE)
                .addGroup(jTitlePanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                .addComponent(jLabel3mm, DualRobotResultCard.UNIT_SPACE,DualRobotResultCard.UNIT_SPACE,DualRobotResultCard.UNIT_SPACE)
                .addComponent(jLabel5mm, DualRobotResultCard.UNIT_SPACE,DualRobotResultCard.UNIT_SPACE,DualRobotResultCard.UNIT_SPACE)
                )));

        // The first row aligns Error, its value and mm. The second row pairs the tolerance value
        // with the "Limit" title.
        jTitlePanelLayout.setVerticalGroup(
                jTitlePanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.CENTER)
                .addGroup(jTitlePanelLayout.createSequentialGroup()
                .addGroup(jTitlePanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addComponent(jLabelScale)
                .addComponent(jLabelScaleError)
                .addComponent(jLabel3mm))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jTitlePanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                .addComponent(jLabelScaleTolerance)
                .addComponent(jLabelLimit)
                .addComponent(jLabel5mm)
                )));

        add(jTitlePanel);
    }
    
    /**
     * Written by update: the tolerance goes to the Limit row and the refDist value goes to the
     * Error row.
     */
    private JLabel jLabelScaleTolerance;
    private JLabel jLabelScaleError;
    private JPanel jTitlePanel;
}
