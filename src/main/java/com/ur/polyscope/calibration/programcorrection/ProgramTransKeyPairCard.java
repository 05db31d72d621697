/*
 * Shows one key pair of a program translation: the old robot joint angles, and once the server
 * replies, the matching new joint angles and the corresponding tool position (CTP). enter() picks
 * the key pair node (from its argument or the tree selection), and update() fills the old values,
 * hides the new section, queues a shadow-robot drawing and sends a corresponding-key request over
 * the calibration socket. The reply comes back through updateRobot2JointPostion, which drops it
 * unless it matches the current node and local kinematics, then stores q2, shows the new section
 * and draws the robot there. The buttons stack this card and switch to move, auto-move or CTP
 * cards. Change-waypoint leaves teachWaypointNode set so that the next enter() sends the taught
 * joints to the server as a key pair.
 */
package com.ur.polyscope.calibration.programcorrection;

import com.ur.lang.DecimalFormatFactory;
import com.ur.lang.react.Recipe;
import com.ur.monitor.Source;
import com.ur.monitor.model.JointPositionVector;
import com.ur.monitor.model.Pose6d;
import com.ur.move.MoveTab;
import com.ur.move.automove.AutoMoveTab;
import com.ur.polyscope.calibration.MainCalibration;
import com.ur.polyscope.calibration.ProgramTransCTPNode;
import com.ur.polyscope.calibration.ProgramTransKeyPairNode;
import com.ur.polyscope.program.nodes.move.PositionNodeType;
import com.ur.polyscope.robot.configuration.kinematics.KinematicsCalibration;
import com.ur.polyscope.robot.configuration.robotidentification.RobotIdentification;
import com.ur.polyscope.viewfacade.visualizer.Pose6dTransformUtils;
import com.ur.polyscope.visualizer.canvas.RobotCanvas3D;
import com.ur.polyscope.visualizer.canvas.RobotCanvas3DFactory;
import com.ur.polyscope.visualizer.geomfeature.ProgramVisualization;
import com.ur.swing.AbstractActionDefinition;
import com.ur.swing.ActionDefinition;
import com.ur.swing.CardPanel;
import com.ur.swing.WidgetFactory;
import com.ur.swing.units.Units;
import com.ur.view.hmc.JointControllerRPC;

import gui.program.EntityFactory;
import gui.program.ProgramMetaDataComponent;
import gui.program.calibration.KinematicDataComponent;
import gui.program.position.WaypointNode;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.text.DecimalFormat;

import javax.inject.Inject;
import javax.inject.Provider;
import javax.media.j3d.Transform3D;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.vecmath.Point3d;

public class ProgramTransKeyPairCard extends CardPanel {
	private static final int MARGIN = 10;
	private static final int MARGIN_LABELS = 20;
	   /**
	    * Read from the look-and-feel once at class load and used as the size for every label font
	    * on this card.
	    */
	   private static final int FONT_SIZE		= UIManager.getInt("SmallFontSize");
	   /**
	    * Formats joint angles in degrees with two decimals and half-even rounding.
	    */
	   private static final DecimalFormat f2 = DecimalFormatFactory.createHalfEvenDecimalFormat("0.00");

	private final RobotCanvas3DFactory robotCanvas3DFactory;
	private final EntityFactory entityFactory;
	private final WidgetFactory widgetFactory;
	
	private final Provider<MainCalibration> mainCalibrationProvider;
	private Provider<RobotIdentification> robotIdentificationProvider;
	private RobotCanvas3D robotCanvas3D;
	
	/**
	 * Key pair currently shown; it changes only in enter() and only to a ProgramTransKeyPairNode,
	 * so it stays null until the first such entry, and every handler returns early while it is
	 * null.
	 */
	private ProgramTransKeyPairNode wp = null;
	
	/**
	 * Set by the change-waypoint button just before switching to the move card; enter() consumes
	 * it once and clears it, so a taught position is sent at most once.
	 */
	private WaypointNode teachWaypointNode = null;
	/**
	 * Robot2 joints from the last accepted server reply; cleared on exit(), and reset, move-to-new
	 * and change-CTP do nothing while it is null.
	 */
	private JointPositionVector q2 = null;
	private ProgramVisualization		  programVisualizer;

	
	private JButton	jButtonChangeCTP;
	private JButton	jButtonMoveToNew;	
	private JButton	jButtonMoveToOld;
	private JButton	jButtonReset;
	private JButton	jButtonChangeWaypoint;
	private JLabel	jLabelOldJointAngles;
	private JLabel	jLabelOldJointAnglesValue;
	private JLabel	jLabelNewJointAngles;
	private JLabel	jLabelNewJointAnglesValue;
	private JLabel	jLabelCTP;	
	private JLabel  jLabelWaypointTitle;		
	private JLabel	jLabelCTPValue;	
	private JPanel	robotPanel;
	private Provider<KinematicsCalibration> kinematicsProvider;
	private final JointControllerRPC jointControllerRPC;
	
	@Inject
	public ProgramTransKeyPairCard(Provider<MainCalibration> mainCalibrationProvider, WidgetFactory widgetFactory,
			RobotCanvas3DFactory robotCanvas3DFactory, EntityFactory entityFactory,
			Provider<RobotIdentification> robotIdentificationProvider, @Source(KinematicsCalibration.class)
			Recipe<KinematicsCalibration> calibrationRecipe, JointControllerRPC jointControllerRPC ) { 
		
		this.widgetFactory = widgetFactory;
		this.mainCalibrationProvider = mainCalibrationProvider;
		this.robotCanvas3DFactory = robotCanvas3DFactory;
		this.entityFactory = entityFactory;
		this.robotIdentificationProvider = robotIdentificationProvider;
	    // Its merged checksum goes into the outgoing request and is also used to filter replies in
	    // updateRobot2JointPostion.
	    kinematicsProvider = calibrationRecipe.lastProvider();
	    this.jointControllerRPC = jointControllerRPC;
		
		// Must run before layoutComponents, which adds the widgets created here.
		initComponents();
		layoutComponents();
	}
	
	private void initComponents() {
	
		jLabelWaypointTitle = new JLabel();
		
		// Title reads "Waypoint: " with no name until update() sets the node's name.
		updateWaypointLabel("");
		
		robotCanvas3D = robotCanvas3DFactory.buildMetalRobot();
		robotCanvas3D.setDebugName("Program Translation 3D Canvas");


	 	programVisualizer				= new ProgramVisualization(robotCanvas3D.isActualCanvas());
	 	// The visualization node is added to the 3D scene only when the canvas is an actual
	 	// canvas.
	 	if ( robotCanvas3D.isActualCanvas() ) {
	 		robotCanvas3D.addNodeToScene(programVisualizer.getElementNode());
	 	}
			
		robotPanel = new JPanel();
		robotPanel.setBorder(BorderFactory.createEtchedBorder());
		robotPanel.setMinimumSize(new Dimension(170, 170));
		robotPanel.setLayout(new BorderLayout());
		robotPanel.add(robotCanvas3D.getComponent());
		
		jButtonMoveToOld = widgetFactory.createButton(new AbstractActionDefinition() {
			{
				putValue("Function", ActionDefinition.Function.PRIMARY);
			}

			@Override
			public void actionPerformed(ActionEvent evt) {
				jButtonMoveToOldActionPerformed();
			}
		});
		
		jButtonMoveToOld.setText("Move to old position");
				
		jLabelOldJointAngles = new JLabel();
		jLabelOldJointAngles.setFont(getFont().deriveFont(Font.BOLD,FONT_SIZE));
		jLabelOldJointAngles.setText("Old joint angles");
		
		jLabelOldJointAnglesValue = new JLabel();
		jLabelOldJointAnglesValue.setFont(getFont().deriveFont(Font.PLAIN,FONT_SIZE));
		// Six joints of -200.22 give a wide sample string; adjustLabelWidth later pins the
		// old-value label to the size of this text.
		String wideDummyJointAnglesValue = (new JointPositionVector(-200.22,-200.22,-200.22,-200.22,-200.22,-200.22)).toString();
		
		jLabelOldJointAnglesValue.setText(wideDummyJointAnglesValue); //JLabel will adjust to the space provided. So this text will ensure a good size of the label
		
		jButtonChangeWaypoint = widgetFactory.createButton(new AbstractActionDefinition() {
			{
				putValue("Function", ActionDefinition.Function.PRIMARY);
			}

			@Override
			public void actionPerformed(ActionEvent evt) {
				jButtonChangeWaypointActionPerformed();
			}
		});
		
		jButtonChangeWaypoint.setText("Change this waypoint");
		
		jButtonMoveToNew = widgetFactory.createButton(new AbstractActionDefinition() {
			{
				putValue("Function", ActionDefinition.Function.PRIMARY);
			}

			@Override
			public void actionPerformed(ActionEvent evt) {
				jButtonMoveToNewActionPerformed();
			}
		});
		
		jButtonMoveToNew.setText("Move robot here");
		
		jLabelNewJointAngles = new JLabel();
		jLabelNewJointAngles.setFont(getFont().deriveFont(Font.BOLD,FONT_SIZE));
		jLabelNewJointAngles.setText("New joint angles");
		
		jLabelNewJointAnglesValue = new JLabel();
		jLabelNewJointAnglesValue.setFont(getFont().deriveFont(Font.PLAIN,FONT_SIZE));
		jLabelNewJointAnglesValue.setText(wideDummyJointAnglesValue);
		
		jButtonChangeCTP = widgetFactory.createButton(new AbstractActionDefinition() {
			{
				putValue("Function", ActionDefinition.Function.PRIMARY);
			}

			@Override
			public void actionPerformed(ActionEvent evt) {
				jButtonChangeCTPActionPerformed();
			}
		});
		jButtonChangeCTP.setText("Change CTP");
		
		jLabelCTP = new JLabel();
		jLabelCTP.setFont(getFont().deriveFont(Font.BOLD,FONT_SIZE));
		jLabelCTP.setText("Corresponding Tool Position:");
		
		jLabelCTPValue = new JLabel();
		jLabelCTPValue.setFont(getFont().deriveFont(Font.PLAIN,FONT_SIZE));
		// Placeholder text until a server reply fills in the real offset.
		jLabelCTPValue.setText("[0,0,0]");				
		
		// Unlike the other four buttons, this one is not marked as a PRIMARY function.
		jButtonReset = widgetFactory.createButton(new AbstractActionDefinition() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				jButtonResetActionPerformed();
			}
		});
		
		jButtonReset.setText("Reset");
	}
	
	private void layoutComponents() {

		setLayout(new GridBagLayout());

		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.gridwidth=2;
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		
		c.insets = new Insets(MARGIN, MARGIN, 0, 0);
		add(jLabelWaypointTitle, c); //Add WP name runs along top
		
		//robotPanel
		c.gridx = 0;
		c.gridy = 1;
		c.gridwidth=1;
		// The robot panel spans rows 1 and 2 of column 0 and takes all extra horizontal space
		// (weightx 1).
		c.gridheight= 2;
		c.weighty = 0;
		c.weightx = 1.0;
		c.fill=GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(MARGIN/2, MARGIN, MARGIN, 0);
		add(robotPanel,c); //Add a robotPanel where the graphics go
		
		//addInfo panel
		c.gridx = 1;
		c.gridy = 1;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.fill=GridBagConstraints.NONE;
		c.gridheight= 1;
		c.insets = new Insets(MARGIN/2, MARGIN, MARGIN, MARGIN/2);
		add(createAndlayoutInfoPanel(), c); //Add to the right of robotpanel the infopanel
		
		c.gridx = 1;
		c.gridy = 2;
		// weighty 1 on row 2 takes the spare height, so with LAST_LINE_END the reset button sits
		// in the bottom-right corner.
		c.weighty = 1.0;
		c.insets = new Insets(MARGIN_LABELS, MARGIN, MARGIN, MARGIN/2);
		c.anchor = GridBagConstraints.LAST_LINE_END;
		add(jButtonReset, c); //Add to the right of robotpanel the reset button
	}
	
	private Component createAndlayoutInfoPanel() {
		JPanel infoPanel = new JPanel();
		infoPanel.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		// Incremented after each use, so every widget gets its own row in the order added.
		int y = 0;
		
		c.gridx = 0;
		c.gridy = y++;
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		infoPanel.add(jButtonMoveToOld, c); 		
		c.gridy = y++;
		c.insets = new Insets(MARGIN_LABELS, 0, 0, 0);
		infoPanel.add(jLabelOldJointAngles, c);		
		c.gridy = y++;
		c.insets = new Insets(MARGIN, 0, 0, 0);
		infoPanel.add(jLabelOldJointAnglesValue, c);			
		c.gridy = y++;
		c.insets = new Insets(MARGIN_LABELS, 0, 0, 0);
		infoPanel.add(jButtonChangeWaypoint, c);				

		c.gridy = y++;
		c.insets = new Insets(MARGIN_LABELS, 0, 0, 0);
		infoPanel.add(jButtonMoveToNew, c); 		
		c.gridy = y++;
		c.insets = new Insets(MARGIN_LABELS, 0, 0, 0);
		infoPanel.add(jLabelNewJointAngles, c);		
		c.gridy = y++;
		c.insets = new Insets(MARGIN, 0, 0, 0);
		infoPanel.add(jLabelNewJointAnglesValue, c);			
		c.gridy = y++;
		c.insets = new Insets(MARGIN_LABELS, 0, 0, 0);
		infoPanel.add(jButtonChangeCTP, c);			
		c.gridy = y++;
		c.insets = new Insets(MARGIN_LABELS, 0, 0, 0);
		infoPanel.add(jLabelCTP, c);
		c.gridy = y++;
		// The last row takes all extra vertical space, keeping the rows above packed at the top.
		c.weighty = 1.0;
		c.insets = new Insets(MARGIN, 0, 0, 0);
		infoPanel.add(jLabelCTPValue, c);
		
		// Both size fixes run before the preferred height is read below, so infoPanelHeight
		// reflects the pinned sizes.
		adjustLabelWidth();
		adjustButtonWidth();

		// Captured once here; the resize listener uses this fixed height, not the panel's live
		// height.
		final int infoPanelHeight = infoPanel.getPreferredSize().height;
		robotPanel.addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent e) {
				int width = robotPanel.getWidth();
				int height = infoPanelHeight;
				int pageHeight = getHeight();

				// Keeps the robot panel square. With width 400 and page height 300 the result is
				// 300. With width 400, page height 500 and info height 350, the first min is 400,
				// equal to width, so the second min gives 350.
				int size = Math.min(width, pageHeight);
				if(size == width){
					size=Math.min(width, height);
				}

				// Setting preferred, minimum and maximum to the same square forces the layout to
				// that size; revalidate() reapplies the layout.
				robotPanel.setPreferredSize(new Dimension(size, size));
				robotPanel.setMinimumSize(new Dimension(size, size));
				robotPanel.setMaximumSize(new Dimension(size, size));
				
				
				revalidate();
			}
		});
		
		return infoPanel;
	}

	private void adjustLabelWidth() {
		//Fix the size of the joint angles label to its current preferred size
		Dimension dim = new Dimension(jLabelOldJointAnglesValue.getPreferredSize().width, jLabelOldJointAnglesValue.getPreferredSize().height);
		jLabelOldJointAnglesValue.setMinimumSize(dim);
		jLabelOldJointAnglesValue.setMaximumSize(dim);
		jLabelOldJointAnglesValue.setPreferredSize(dim);

	}
	
	private void adjustButtonWidth() {
		//Fix size of buttons to match the widest one.
		int maxWidth = 0;
		maxWidth = Math.max(jButtonChangeCTP.getPreferredSize().width, maxWidth); 
		maxWidth = Math.max(jButtonMoveToNew.getPreferredSize().width, maxWidth);
		maxWidth = Math.max(jButtonMoveToOld.getPreferredSize().width, maxWidth);
		maxWidth = Math.max(jButtonChangeWaypoint.getPreferredSize().width, maxWidth);		
		maxWidth = Math.max(jButtonReset.getPreferredSize().width, maxWidth);

		setWidth(jButtonChangeCTP, maxWidth);
		setWidth(jButtonMoveToNew, maxWidth);
		setWidth(jButtonMoveToOld, maxWidth);
		setWidth(jButtonChangeWaypoint, maxWidth);
		setWidth(jButtonReset, maxWidth);
	}
	
	/**
	 * Keeps the component's own preferred height and pins min, max and preferred width to the
	 * given value.
	 */
	private void setWidth(Component component, int width) {
		Dimension dim = new Dimension(width, component.getPreferredSize().height);
		component.setMinimumSize(dim);
		component.setMaximumSize(dim);
		component.setPreferredSize(dim);
	}
	
	@Override
	public void enter(Object o) {
		super.enter(o);
		robotCanvas3D.setVisible(true);

		// Non-null only when returning from the move card opened by change-waypoint. The key pair
		// is added on the server only if the taught waypoint is defined, a node is shown and it
		// has joints; otherwise an error is printed. Either way it is cleared.
		if (teachWaypointNode != null) {
			if (teachWaypointNode.isUndefined() || wp == null || teachWaypointNode.getJointPositionVector() == null) {
				System.err.println("Error in ProgramCorrecpondancePointNode enter, wp was null with teachWaypointNode not null");
			} else {
				mainCalibrationProvider.get().getProgramTransPanel().addKeyPairOnServer(wp, teachWaypointNode.getJointPositionVector().getJoints());
			}
			teachWaypointNode = null;
		}
		
		Object tmp = o;
		
		// A null argument falls back to the last component of the tree's current selection path.
		if ( tmp == null) {
			tmp = mainCalibrationProvider.get().getProgramTransPanel().getTree().getSelectionPath().getLastPathComponent();
		}
		
		// Any other object leaves wp and the shown values unchanged.
		if (tmp instanceof ProgramTransKeyPairNode){
			wp = (ProgramTransKeyPairNode) tmp;
			update();
		}
	}

	private void update() {
		if ( wp == null ) return;
		
		// An undefined old position shows placeholders for both the old angles and the CTP.
		if(wp.getRobot1JointPosition().isUndefined()){
			jLabelOldJointAnglesValue.setText(" --- ");
			jLabelCTPValue.setText(" --- ");
		}else{
			jLabelOldJointAnglesValue.setText(
					"["+
					ProgramTransPanel.Rad2Degree(wp.getRobot1JointPosition()).toString(f2)+
					"] "+Units.getText().unitDegrees());
		}
		// The new-angles and CTP section stays hidden until updateRobot2JointPostion accepts a
		// matching reply.
		setVisibleNewJointAndCTP(false);
		jLabelNewJointAnglesValue.setText(" --- ");
		
		// Graphics changes are queued on the canvas rather than applied from this thread.
		robotCanvas3D.addQueue(new UpdateGraphicsRunnable());
		
		// The first four values describe the program side (its kinematics checksum, robot
		// identification, place name and old joints). The last three describe this robot (current
		// kinematics checksum and identification), reusing the same place name. The reply is
		// matched against these fields.
		mainCalibrationProvider.get().getSocket().sendPacketProgramTrans_CorrespondingKeyRequest(
				wp.getProgramTransProgramContainerNode().getLoadedProgram().getComponent(KinematicDataComponent.class).getKinematics().getMergedChecksumIfValid(), 
								wp.getProgramTransProgramContainerNode().getLoadedProgram().getComponent(ProgramMetaDataComponent.class).getRobotIdentification(), 
								wp.getProgramTransProgramContainerNode().getPlaceName(), 
								wp.getRobot1JointPosition().getJoints(), 
				kinematicsProvider.get().getMergedChecksumIfValid(),         
				robotIdentificationProvider.get(),
											wp.getProgramTransProgramContainerNode().getPlaceName());

		updateWaypointLabel(wp.getName());
	}
	
	private void setVisibleNewJointAndCTP(boolean visible){
		jButtonMoveToNew.setVisible(visible);
		jLabelNewJointAngles.setVisible(visible);
		jLabelNewJointAnglesValue.setVisible(visible);
		
		jLabelCTP.setVisible(visible);
		jLabelCTPValue.setVisible(visible);
		jButtonChangeCTP.setVisible(visible);
		
	}
	
	private void updateWaypointLabel(String value) {
		jLabelWaypointTitle.setText(String.format("Waypoint: %s", value));
	}

	@Override
	public Object exit() {
		// Clearing q2 disables the q2-dependent buttons until a new reply is accepted.
		q2 = null;
		robotCanvas3D.setVisible(false);

		return super.exit();
	}
	
	/**
	 * Handles a server reply. It returns silently on any mismatch in program checksum, place
	 * names, old joints or current kinematics checksum, so replies for another key pair or older
	 * kinematics are dropped.
	 */
	public void updateRobot2JointPostion(int checksum1, RobotIdentification robotName1, String placename1, double[] q1, int checksum2, RobotIdentification robotName2, String placename2, double[] q2, double[] ctp, double residualError) {
		if ( wp == null ) return;
		
		if ( checksum1 != wp.getProgramTransProgramContainerNode().getLoadedProgram().getComponent(KinematicDataComponent.class).getKinematics().getMergedChecksumIfValid() ) {
			return;
		}
		
		if (!placename1.equals( wp.getProgramTransProgramContainerNode().getPlaceName() )) {
			return;
		}
		
		// Wrapped so it is compared with the node's old joints through JointPositionVector.equals.
		JointPositionVector tmpq1 = new JointPositionVector(q1);
		if ( !tmpq1.equals(wp.getRobot1JointPosition())  ) {
			return;
		}
		
		if ( checksum2 != kinematicsProvider.get().getMergedChecksumIfValid() ) {
			return;
		}
		
		if ( !placename2.equals(wp.getProgramTransProgramContainerNode().getPlaceName())) {
			return;
		}
		
		// This q2 is the parameter, which shadows the field; a null reply vector ends processing
		// here.
		if (q2 == null){
			return;
		}
		
		// The field is set before the TCP lookup, so it holds the new joints even when the lookup
		// below fails and the labels are not updated.
		this.q2 = new JointPositionVector(q2);
		
		// Retry once if the TCP pose could not be computed
		Pose6d tcp = jointControllerRPC.getTCPPose(this.q2);
		if(tcp == null) {
			tcp = jointControllerRPC.getTCPPose(this.q2);
			if(tcp ==null) {
				return;
			}
		}
		
		// Reply joints are converted to degrees for display.
		jLabelNewJointAnglesValue.setText("["+
				ProgramTransPanel.Rad2Degree(this.q2).toString(f2)+
				"] "+Units.getText().unitDegrees());
		
		setVisibleNewJointAndCTP(true);
		
		// Stores the CTP on the node; the label then reads back its first three entries, converted
		// from metres to the display unit.
		wp.setCorrespondingToolTransformationOffset(ctp);
		
		jLabelCTPValue.setText("["+
				Units.convert_from_m(wp.getCorrespondingToolTransformationOffset()[0])+
				", "+
				Units.convert_from_m(wp.getCorrespondingToolTransformationOffset()[1])+ 
				", "+
				Units.convert_from_m(wp.getCorrespondingToolTransformationOffset()[2])+ 
				"] "+Units.getText().unitMm());
		
		Pose6d ctpOffset = new Pose6d(ctp);
		
		Transform3D tmp= Pose6dTransformUtils.getTransform3D(tcp);
		tmp.mul(Pose6dTransformUtils.getTransform3D(ctpOffset));

		// Draws the live robot at the new joints on the canvas queue.
		robotCanvas3D.addQueue(new DrawGraphicsRunnable(this.q2));
	}
	
	/**
	 * Detaches the canvas robot and shows the old joints as a shadow robot, clearing any program
	 * visualization.
	 */
	private class UpdateGraphicsRunnable implements Runnable {

		@Override
		public void run() {
			robotCanvas3D.setRobotAttached(false);
			if(wp.getRobot1JointPosition()!=null){
				robotCanvas3D.setShadowRobotJointAngleVector(wp.getRobot1JointPosition());
				programVisualizer.clearVisualization();
			}					
		}
	}
	
	private class DrawGraphicsRunnable implements Runnable {
		/**
		 * Captured when the task is queued, so a later change to the field q2 does not alter what
		 * is drawn.
		 */
		private JointPositionVector q2Final;

		public DrawGraphicsRunnable(JointPositionVector q2Final) {
			this.q2Final = q2Final;
		}

		@Override
		public void run() {
			robotCanvas3D.setJointAngleVector(q2Final); // set joints2 values
			robotCanvas3D.setRobotAttached(true);
			programVisualizer.clearVisualization();
		}
	}
	
	/**
	 * Builds a relative waypoint from the old joints toward the CTP point (tool position plus
	 * corresponding offset) with the node's tool axis angle. It then opens the move card with that
	 * waypoint; enter() sends the taught joints when this card is re-entered.
	 */
	private void jButtonChangeWaypointActionPerformed() {
		if ( wp == null ) return;
		
		Point3d CTP = new Point3d();
		CTP.add(wp.getToolPosition(), wp.getCorrespondingToolOffset());
		
		teachWaypointNode = entityFactory.createWaypointNode();
		teachWaypointNode.setPositionNodeType(PositionNodeType.RELATIVE);
		teachWaypointNode.setRelativeFromPosition(wp.getRobot1JointPosition(), CTP, wp.getToolAxisAngle());
		this.stackCurrentCardAndSwitchTo(MoveTab.class, teachWaypointNode);
	}

	/**
	 * Deletes the current key pair on the server using the last accepted new joints, then update()
	 * clears the display and requests a new corresponding key.
	 */
	private void jButtonResetActionPerformed() {
		if ( wp == null || q2 == null ) return;
		mainCalibrationProvider.get().getProgramTransPanel().deleteKeyPairOnServer(wp, q2.getJoints());
		
		update();
	}

	/**
	 * Opens the auto-move card with the old joint position so the robot can be driven there.
	 */
	private void jButtonMoveToOldActionPerformed() {
		if ( wp == null ) return;
		this.stackCurrentCardAndSwitchTo(AutoMoveTab.class, wp.getRobot1JointPosition());
	}

	/**
	 * Opens the auto-move card with the new joints from the last accepted reply.
	 */
	private void jButtonMoveToNewActionPerformed() {
		if ( q2 == null || wp == null ) return;
		this.stackCurrentCardAndSwitchTo(AutoMoveTab.class, q2);
	}

	/**
	 * Opens the CTP position card with a node holding the key pair and the new joints.
	 */
	private void jButtonChangeCTPActionPerformed() {
		if ( q2 == null || wp == null ) return;
		ProgramTransCTPNode ctpChangeNode = new ProgramTransCTPNode(wp, q2);
		this.stackCurrentCardAndSwitchTo(ProgramTransCTPPositionCard.class, ctpChangeNode);
	}

}
