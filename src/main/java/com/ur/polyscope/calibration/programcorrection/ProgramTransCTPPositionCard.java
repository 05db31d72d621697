/*
 * Edit card for the X, Y and Z offsets of a corresponding tool position node, entered through
 * three number-picker text fields. The node arrives through enter, which reads the node's
 * six-value tool transformation offset into the fields. Each applied field edit is parsed,
 * converted to metres and stored. tcpUpdate then writes all six values back to the node's waypoint
 * and registers a key pair on the server through MainCalibration's ProgramTransPanel. The three
 * roll values are only read from the node and are written back unchanged. The OK button switches
 * to ProgramTransKeyPairCard with the node's waypoint.
 */
package com.ur.polyscope.calibration.programcorrection;

import com.ur.lang.PrimitiveUtils;
import com.ur.polyscope.calibration.MainCalibration;
import com.ur.polyscope.calibration.ProgramTransCTPNode;
import com.ur.polyscope.calibration.internal.CalibrationImageResource;
import com.ur.swing.CardPanel;
import com.ur.swing.CompletedListener;
import com.ur.swing.dialog.ErrorMessage;
import com.ur.swing.number.Mode;
import com.ur.swing.number.NumberFieldUtils;
import com.ur.swing.units.Units;
import com.ur.swing.validation.ValidationFactory;
import com.ur.swing.validation.ValidationStrategy;

import gui.tools.DialogCreator;
import gui.tools.LanguagePack;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.inject.Inject;
import javax.inject.Provider;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class ProgramTransCTPPositionCard extends CardPanel {

	/**
	 * Resolved with get() only when tcpUpdate runs, so MainCalibration is looked up on each write
	 * rather than at construction.
	 */
	Provider<MainCalibration> mainCalibrationProvider=null;
	/**
	 * Cached offset components in metres. Indices 0 to 5 of the offset array map to x, y, z and
	 * then the three roll values; all stay 0 until enter supplies a node.
	 */
	private double xValue = 0;
	private double yValue = 0;
	private double zValue = 0;
	private double xRollValue = 0;
	private double yRollValue = 0;
	private double zRollValue = 0;
	/**
	 * Set only by enter. Both tcpUpdate and the OK button dereference it, so a node must have been
	 * entered before either runs.
	 */
	private ProgramTransCTPNode ctpNode = null;
	private final DialogCreator dialogCreator;

    private JTextField xAxisTextField;
    private JTextField yAxisTextField;
    private JTextField zAxisTextField;

    @Inject
	public ProgramTransCTPPositionCard(Provider<MainCalibration> mainCalibrationProvider, DialogCreator aDialogCreator) {
        dialogCreator = aDialogCreator;
        // Must run first, because it creates the text fields that the rest of the constructor
        // configures and binds.
        initComponents();
		this.mainCalibrationProvider=mainCalibrationProvider;
		// ctpNode is still null here, so this returns at once and the fields below show the zero
		// defaults in place of the placeholder text.
		calculateXYZValues();

        xAxisTextField.setHorizontalAlignment(SwingConstants.RIGHT);
        yAxisTextField.setHorizontalAlignment(SwingConstants.RIGHT);
        zAxisTextField.setHorizontalAlignment(SwingConstants.RIGHT);

        xAxisTextField.setText(Units.convert_from_m(xValue));
        yAxisTextField.setText(Units.convert_from_m(yValue));
        zAxisTextField.setText(Units.convert_from_m(zValue));


        // On apply, the field text is parsed as a display-unit number and converted to metres into
        // xValue, and the full offset is written back at once.
        NumberFieldUtils.bindNumberPicker(xAxisTextField, new CompletedListener.Template() {
            @Override
            public void requestApply() {
                xValue = Units.convert_to_m(parseValue(xAxisTextField,xValue));
                tcpUpdate();
            }
        }, Mode.Standard);
        // Limits the field to the range -10 to 10, checked through the metres converter.
        bindValidator(xAxisTextField, 10);

        NumberFieldUtils.bindNumberPicker(yAxisTextField, new CompletedListener.Template() {
            @Override
            public void requestApply() {
                yValue = Units.convert_to_m(parseValue(yAxisTextField,yValue));
                tcpUpdate();
            }
        }, Mode.Standard);
        bindValidator(yAxisTextField, 10);

        NumberFieldUtils.bindNumberPicker(zAxisTextField, new CompletedListener.Template() {
            @Override
            public void requestApply() {
                zValue = Units.convert_to_m(parseValue(zAxisTextField, zValue));
                tcpUpdate();
            }
        }, Mode.Standard);
        bindValidator(zAxisTextField, 10);
	}

    /**
     * Builds a symmetric range validator; for example, a maximum of 10 gives the range -10 to 10.
     */
    private void bindValidator(JTextField field,double maximum){
        ValidationStrategy validator = ValidationFactory.getRangeValidator(-1 * maximum, maximum, Units.getMetersConverter());
        NumberFieldUtils.bindErrorValidator(field, validator);
    }

	void tcpUpdate() {
		try {

			// The order must match the array read in calculateXYZValues: x, y, z, then the roll
			// values, which no field on this card changes.
			double[] tcptrans = {xValue, yValue, zValue, xRollValue, yRollValue, zRollValue};

			ctpNode.getwp().setCorrespondingToolTransformationOffset(tcptrans);
			// The waypoint, now carrying the new offset, is paired with the node's Q2 joint values
			// and sent to the server.
			mainCalibrationProvider.get().getProgramTransPanel().addKeyPairOnServer(ctpNode.getwp(), ctpNode.getQ2().getJoints());	
		}
		catch (Exception ex) {
			System.err.println("Write failed in TCPPositionTab:tcpUpdate");
			dialogCreator.showErrorDialog(new ErrorMessage("Error", "Write failed", ex.toString()), null);
		}
	}

	private void calculateXYZValues() {
		// Without a node the cached values are left unchanged, which keeps them at zero during
		// construction.
		if (ctpNode == null)
			return;
		// Reads indices 0 to 5, so the offset array must hold at least six values.
		xValue=ctpNode.getwp().getCorrespondingToolTransformationOffset()[0];
		yValue=ctpNode.getwp().getCorrespondingToolTransformationOffset()[1];
		zValue=ctpNode.getwp().getCorrespondingToolTransformationOffset()[2];
		xRollValue=ctpNode.getwp().getCorrespondingToolTransformationOffset()[3];
		yRollValue=ctpNode.getwp().getCorrespondingToolTransformationOffset()[4];
		zRollValue=ctpNode.getwp().getCorrespondingToolTransformationOffset()[5];
	}


	@Override
	public void enter(Object arg) {
		super.enter(arg);

		// Any other argument, including null, leaves the previous node and the field contents in
		// place.
		if ( arg instanceof ProgramTransCTPNode)
		{
			ctpNode = (ProgramTransCTPNode )arg;			
			calculateXYZValues();
            // Refreshes the fields so they show this node's offset and not the values of a node
            // entered earlier.
            xAxisTextField.setText(Units.convert_from_m(xValue));
            yAxisTextField.setText(Units.convert_from_m(yValue));
            zAxisTextField.setText(Units.convert_from_m(zValue));
		}	
	}

	/**
	 * Only delegates; nothing is saved on leaving, because each applied edit was already written
	 * by tcpUpdate.
	 */
	@Override
	public Object exit() {
		return super.exit();
	}


    /**
     * Returns the field's number in display units, which callers then convert to metres. On
     * invalid text it shows the validation error, restores the field from defaultValue and returns
     * that value in display units.
     */
    double parseValue(JTextField field,double defaultValue) {
        if (ValidationFactory.getNumberValidator().isValid(field.getText())) {
            return PrimitiveUtils.parseDouble(field.getText());
        }
        dialogCreator.showErrorDialog(LanguagePack.getErrorMessages().validationError(ValidationFactory.getNumberValidator().getErrorMessage(field.getText())), null);
        field.setText(Units.convert_from_m(defaultValue));
        // Dividing by the metre value of one display unit undoes the caller's conversion. For
        // example, if one unit were 0.001 m, a default of 0.05 m returns 50, which the caller
        // turns back into 0.05 m, so the stored value is kept.
        return defaultValue / Units.convert_to_m(1);
    }


    private void initComponents() {

        JPanel centerPanel = new JPanel();
        JPanel settingTheCTPPanel = new JPanel();
        JPanel headerPanel = new JPanel();
        JLabel headerLabel = new JLabel();
        JPanel westPanel = new JPanel();
        JPanel xRowPanel = new JPanel();
        JLabel xLabel = new JLabel();
        xAxisTextField = new JTextField();
        JLabel xUnitLabel = new JLabel();
        JPanel yRowPanel = new JPanel();
        JLabel yLabel = new JLabel();
        yAxisTextField = new JTextField();
        JLabel yUnitLabel = new JLabel();
        JPanel zRowPanel = new JPanel();
        JLabel zLabel = new JLabel();
        zAxisTextField = new JTextField();
        JLabel zUnitLabel = new JLabel();
        JPanel westFillerPanel = new JPanel();
        JPanel illustrationPanel = new JPanel();
        JLabel illustrationLabel = new JLabel();
        JPanel northPanel = new JPanel();
        JPanel bottomPanel = new JPanel();
        JButton okButton = new JButton();

        setLayout(new BorderLayout());

        centerPanel.setLayout(new BorderLayout());

        settingTheCTPPanel.setBorder(BorderFactory.createTitledBorder("Setting the Corresponding Tool Position"));
        settingTheCTPPanel.setLayout(new BorderLayout());

        headerPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));

        headerLabel.setText("CTP Coordinates");
        headerLabel.setHorizontalTextPosition(SwingConstants.LEFT);
        headerPanel.add(headerLabel);

        settingTheCTPPanel.add(headerPanel, BorderLayout.PAGE_START);

        westPanel.setLayout(new BoxLayout(westPanel, BoxLayout.Y_AXIS));

        xLabel.setText("X:");
        xRowPanel.add(xLabel);

        // Placeholder text, replaced in the constructor.
        xAxisTextField.setText("000000");
        xAxisTextField.setPreferredSize(new Dimension(60, 28));
        xRowPanel.add(xAxisTextField);

        xUnitLabel.setText(Units.getText("UNIT_mm"));
        xRowPanel.add(xUnitLabel);

        westPanel.add(xRowPanel);

        yLabel.setText("Y:");
        yRowPanel.add(yLabel);

        yAxisTextField.setText("000000");
        yAxisTextField.setPreferredSize(new Dimension(60, 28));
        yRowPanel.add(yAxisTextField);

        yUnitLabel.setText(Units.getText("UNIT_mm"));
        yRowPanel.add(yUnitLabel);

        westPanel.add(yRowPanel);

        zLabel.setText("Z:");
        zRowPanel.add(zLabel);

        zAxisTextField.setText("000000");
        zAxisTextField.setPreferredSize(new Dimension(60, 28));
        zRowPanel.add(zAxisTextField);

        zUnitLabel.setText(Units.getText("UNIT_mm"));
        zRowPanel.add(zUnitLabel);

        westPanel.add(zRowPanel);

        // Empty filler with a preferred size of 223 by 161 and an unbounded maximum, so it can
        // absorb spare space below the three rows.
        GroupLayout westFillerLayout = new GroupLayout(westFillerPanel);
        westFillerPanel.setLayout(westFillerLayout);
        westFillerLayout.setHorizontalGroup(
                westFillerLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGap(0, 223, Short.MAX_VALUE)
        );
        westFillerLayout.setVerticalGroup(
                westFillerLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGap(0, 161, Short.MAX_VALUE)
        );

        westPanel.add(westFillerPanel);

        settingTheCTPPanel.add(westPanel, BorderLayout.WEST);

        illustrationPanel.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
        illustrationPanel.setLayout(new BorderLayout(20, 20));

        illustrationLabel.setIcon(CalibrationImageResource.toolAxisIllustration());
        illustrationPanel.add(illustrationLabel, BorderLayout.NORTH);

        settingTheCTPPanel.add(illustrationPanel, BorderLayout.CENTER);

        centerPanel.add(settingTheCTPPanel, BorderLayout.CENTER);

        settingTheCTPPanel.getAccessibleContext().setAccessibleName("");

        add(centerPanel, BorderLayout.CENTER);
        add(northPanel, BorderLayout.NORTH);

        bottomPanel.setPreferredSize(new Dimension(679, 40));

        okButton.setText("OK");
        // The OK button only navigates; edits were already written as they were applied.
        okButton.addActionListener(evt -> jButtonBackActionPerformed());

        GroupLayout bottomLayout = new GroupLayout(bottomPanel);
        bottomPanel.setLayout(bottomLayout);
        bottomLayout.setHorizontalGroup(
                bottomLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(GroupLayout.Alignment.TRAILING, bottomLayout.createSequentialGroup()
                                .addContainerGap(636, Short.MAX_VALUE)
                                .addComponent(okButton)
                                .addContainerGap())
        );
        bottomLayout.setVerticalGroup(
                bottomLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(bottomLayout.createSequentialGroup()
                                .addComponent(okButton)
                                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        add(bottomPanel, BorderLayout.PAGE_END);
    }

    private void jButtonBackActionPerformed() {
        // Passes the entered node's waypoint to ProgramTransKeyPairCard while switching there, so
        // ctpNode must have been set by enter.
        stackCurrentCardAndSwitchTo(ProgramTransKeyPairCard.class,ctpNode.getwp());
    }


}
