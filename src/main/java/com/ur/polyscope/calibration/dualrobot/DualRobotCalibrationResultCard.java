/*
 * Stacks three flippable result panels for calibration, control and scale, and refreshes them from
 * dual-robot calibration state updates. The constructor builds three empty bordered slots and then
 * places each result card, wrapped in its own FlippablePanel, into its slot. While the card is
 * shown it is subscribed to DualRobotCalibState; each non-null update sets every panel's pass flag
 * and then passes result data to it. isResultPassed reads the last stored state rather than the
 * panels.
 */
package com.ur.polyscope.calibration.dualrobot;

import com.ur.polyscope.calibration.communication.DualRobotCalibState;
import com.ur.swing.CardPanel;
import com.ur.swing.URFontFactory;
import com.ur.swing.flippable.FlippablePanel;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JPanel;

public class DualRobotCalibrationResultCard extends CardPanel implements DualRobotCalibStateListener {
    /**
     * The result cards are kept as fields so the update handler can reach them after they are
     * wrapped in flippable panels.
     */
    private DualRobotResultCard calibResult = null;
    private DualRobotResultCard controlResult = null;
    private DualRobotResultScaleCard scaleResult = null;

    public DualRobotCalibrationResultCard(URFontFactory fontFactory) {
        // Must run first, because it creates the slot panels that are filled below.
        initComponents();

        calibResult = new DualRobotResultCard("Calibration Results", fontFactory);
        controlResult = new DualRobotResultCard("Control Results", fontFactory);
        scaleResult = new DualRobotResultScaleCard("Scale Result", fontFactory);

        FlippablePanel flCalibResult = new FlippablePanel();
        flCalibResult.addCardPanel(calibResult);

        FlippablePanel flControlResult = new FlippablePanel();
        flControlResult.addCardPanel(controlResult);

        FlippablePanel flScaleResult = new FlippablePanel();
        flScaleResult.addCardPanel(scaleResult);

        jPanelCalib.add(flCalibResult);
        // Validating after each add lets the slot lay out its new child.
        jPanelCalib.validate();

        jPanelControl.add(flControlResult);
        jPanelControl.validate();

        jPanelScale.add(flScaleResult);
        jPanelScale.validate();
    }

    @Override
    public void enter(Object o) {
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
        // A null update is ignored, so the panels keep showing their previous results.
        if (status == null) {
            return;
        }

        // The calibration and control flags both come from whether calibration and control match;
        // the scale flag comes from the reference-distance tolerance check.
        boolean calibResultPassed = status.doesCalibAndControlMatch();
        boolean controlResultPassed = status.doesCalibAndControlMatch();
        boolean scaleResultPassed = status.isReferenceDistanceWithinToleranceRange();

        calibResult.setResult(calibResultPassed);
        controlResult.setResult(controlResultPassed);
        scaleResult.setResult(scaleResultPassed);

        calibResult.update(status.getCalibratioResult());
        controlResult.update(status.getControlResult());
        scaleResult.update(status.getControlResult());
    }

    /**
     * Answers from the last state held by DualRobotCalibState, so the result does not depend on
     * this card having received an update.
     */
    public boolean isResultPassed() {
        return DualRobotCalibState.getLastState().areAllResultsOkToProceed();
    }

    /*
     * This method is called from within the constructor to initialize the form.
     */
    private void initComponents() {

        jPanelCalib = new JPanel();
        jPanelControl = new JPanel();
        jPanelScale = new JPanel();

        // PAGE_AXIS stacks the slots top to bottom in the order they are added: calibration,
        // control, scale.
        setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));

        // A 1px empty border leaves a small gap around each result panel.
        jPanelCalib.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        jPanelCalib.setLayout(new BorderLayout());
        add(jPanelCalib);

        jPanelControl.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        jPanelControl.setLayout(new BorderLayout());
        add(jPanelControl);

        jPanelScale.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        jPanelScale.setLayout(new BorderLayout());
        add(jPanelScale);
    }

    // Variables declaration
    private JPanel jPanelCalib;
    private JPanel jPanelControl;
    private JPanel jPanelScale;
    // End of variables declaration
}
