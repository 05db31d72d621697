/*
 * Shows the shared calibration tree and a details tab for the selected node, and carries out
 * program correction: moving a program's waypoints from one place's robot configuration to another
 * through a calibration socket. A correction request sets correctionInProgress and is sent over
 * the socket. The caller then waits in a ParallelTask until a socket callback clears the flag or
 * 30 minutes pass. The reply is checked against the stored program, kinematics checksums and place
 * names before any waypoint is rewritten. Key-pair edits, key-map and reteached-waypoint messages
 * also pass through here, and socket callbacks touch Swing components only through
 * SwingUtil.invokeLater.
 */
package com.ur.polyscope.calibration.programcorrection;

import com.ur.i18n.TextResource;
import com.ur.lang.react.Recipe;
import com.ur.monitor.Source;
import com.ur.monitor.model.JointPositionVector;
import com.ur.monitor.model.Pose6d;
import com.ur.polyscope.calibration.BasicTreeNode;
import com.ur.polyscope.calibration.CalibrationTreeContainer;
import com.ur.polyscope.calibration.CalibrationTreeEvent;
import com.ur.polyscope.calibration.CalibrationTreeListener;
import com.ur.polyscope.calibration.MainCalibration;
import com.ur.polyscope.calibration.ProgramTransKeyPairNode;
import com.ur.polyscope.calibration.ProgramTransOverviewRoot;
import com.ur.polyscope.calibration.communication.ICalibProgramTransKeyMapReceived;
import com.ur.polyscope.calibration.communication.ICalibProgramTransSocketReceiveActionList;
import com.ur.polyscope.calibration.persistence.EventlessInstallationLoader;
import com.ur.polyscope.calibration.view.ProgramCorrectionTreeCellRenderer;
import com.ur.polyscope.installation.Installation;
import com.ur.polyscope.internaltcp.domain.TCPSettings;
import com.ur.polyscope.program.nodes.AbstractProgramNode;
import com.ur.polyscope.robot.configuration.kinematics.KinematicsCalibration;
import com.ur.polyscope.robot.configuration.robotidentification.RobotIdentification;
import com.ur.polyscope.tcp.TCP;
import com.ur.polyscope.valueobjects.value.ToolPosition;
import com.ur.swing.SwingUtil;
import com.ur.swing.ViewContext;
import com.ur.swing.baseview.SidePlaceholders;
import com.ur.swing.dialog.DialogMessage;
import com.ur.swing.dialog.MessageDialogType;
import com.ur.swing.flippable.FlippableTabbedPanel;
import com.ur.swing.taskprogress.TaskMonitor;
import com.ur.util.Waiting;
import com.ur.util.concurrent.ParallelTask;
import com.ur.util.logging.Log;
import com.ur.view.hmc.HMC;

import gui.installation.services.LookupServiceFacade;
import gui.program.FileManagementProgramComponent;
import gui.program.ProgramMetaDataComponent;
import gui.program.ProgramRootNode;
import gui.program.ProgramRootNodeLoad;
import gui.program.ProgramRootNodeSave;
import gui.program.calibration.KinematicDataComponent;
import gui.program.position.WaypointNode;
import gui.tools.DialogCreator;
import gui.tools.LanguagePack;
import gui.tree.TreePanel;

import java.awt.Color;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.inject.Provider;
import javax.inject.Singleton;
import javax.swing.BorderFactory;
import javax.swing.UIManager;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreeSelectionModel;
import javax.vecmath.Point3d;

@Singleton
public class ProgramTransPanel extends TreePanel 
	implements ICalibProgramTransSocketReceiveActionList, TreeSelectionListener, CalibrationTreeListener
{
    private static final Color BETWEEN_CARD_COLOR =UIManager.getColor("CardPanel.background");
    private static final int CARD_PANEL_SPACE = UIManager.getInt("CardPanel.space");
    /**
     * Factor from radians to degrees: π rad maps to 180 degrees, so 1 rad is about 57.2958
     * degrees.
     */
    private static final double DEGREES_PER_RAD = 180.0/Math.PI;
    protected final Provider<MainCalibration> mainCalibrationProvider;
    private final EventlessInstallationLoader eventlessInstallationLoader;
    private final ProgramTransNodeTab programTransNodeTab;
    private final FlippableTabbedPanel selectedNodeTabbedPanel = new FlippableTabbedPanel();
    private final TaskMonitor taskMonitor;
    private Provider<RobotIdentification> robotIdentificationProvider;

    private ProgramRootNode programGoingToBeCorrected;
	private Installation installationFile;
	
	private String programGoingToBeCorrectedOldPlace;
	private String programGoingToBeCorrectedNewPlace;
	
	
    /**
     * Written by the socket callbacks (receiveCorrectedProgramConfigurations, endSocket) and read
     * by the polling ParallelTask on another thread, so each read sees the latest write.
     */
    private volatile boolean correctionInProgress;
    /**
     * Cleared at the start of each correction request and set by a reply that fails its checks, by
     * endSocket, by a timeout or by an exception.
     */
    private boolean correctionFailed;
    /**
     * Notified in order of addition by keyMapReceivedEventTricker, on the Swing thread through
     * receiveKeyMap.
     */
    private transient Vector<ICalibProgramTransKeyMapReceived>  keyMapListeners = new Vector<>();
    
    //this is a map from Orginal(k1) Rad B to Reteached B*(k3)
    private HashMap<JointPositionVector, JointPositionVector> reteachedWaypoints =new HashMap<>();
    
    /**
     * Scales a new vector built from the input by DEGREES_PER_RAD; for example a joint at π/2 rad
     * becomes 90 degrees.
     */
    public static JointPositionVector Rad2Degree(JointPositionVector in)
    {
    	JointPositionVector out = new JointPositionVector(in);
    	out.scale(DEGREES_PER_RAD);
    	return out;
    }
    
	private ProgramRootNodeSave programRootNodeSave;
	private Provider<KinematicsCalibration> kinematicsProvider;

	private final ViewContext viewContext;
	private final DialogCreator dialogCreator;
    

    /**
     * Sets up the GUI
     */
    @Inject
    public ProgramTransPanel(TaskMonitor taskMonitor, ViewContext viewContext, SidePlaceholders placeholders, Provider<MainCalibration> mainCalibrationProvider, EventlessInstallationLoader eventlessInstallationLoader, ProgramTransNodeTab programTransNodeTab, Provider<RobotIdentification> robotIdentificationProvider,  ProgramRootNodeSave programRootNodeSave,
    		@Source(KinematicsCalibration.class) Recipe<KinematicsCalibration> calibrationRecipe,ProgramCorrectionTreeCellRenderer programCorrectionTreeCellRenderer, DialogCreator dialogCreator) {
     	super(viewContext, placeholders);
        this.mainCalibrationProvider = mainCalibrationProvider;
		this.robotIdentificationProvider = robotIdentificationProvider;
		this.programRootNodeSave=programRootNodeSave;
		this.viewContext=viewContext;
		this.dialogCreator=dialogCreator;
        resizeProgramTreeToWidth(360);
        this.taskMonitor=taskMonitor;
        this.eventlessInstallationLoader=eventlessInstallationLoader;
        this.programTransNodeTab=programTransNodeTab;
        // The latest kinematics of the current robot: its checksum is the expected second checksum
        // of a reply, and it is stamped onto each corrected program.
        this.kinematicsProvider=calibrationRecipe.lastProvider();
        selectedNodeTabbedPanel.addCardPanel(programTransNodeTab, programTransNodeTab.getName());
        selectedNodeTabbedPanel.setSelectedIndex(0);
        selectedNodeTabbedPanel.setCardParent(this);
        tree.setBackground(Color.WHITE);
        tree.addTreeSelectionListener(this);
        // Single selection, so valueChanged only ever has one node to show in the tab.
        tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        tree.setCellRenderer(programCorrectionTreeCellRenderer);
        getTreeView().setBorder(BorderFactory.createMatteBorder(0, 0, 0, CARD_PANEL_SPACE, BETWEEN_CARD_COLOR));
        setBorder(BorderFactory.createLineBorder(BETWEEN_CARD_COLOR, CARD_PANEL_SPACE));
        insertComponentIntoPlaceholderPanel(programTransNodeTab);
    }


    /**
     * Called when the panel is entered.
     */
    @Override
    public void enter(Object o) {
        // Without a calibration tree instance the panel stays unpopulated and no change listener
        // is registered.
        super.enter(o);
        if (CalibrationTreeContainer.getInstance() == null) {
            Log.error("Error in Calibratin Panel, no calibration tree instance");
            return;
        }
        resetTreeSize();
        update();
        // Registered on each enter and removed on exit, so save-icon updates only arrive while the
        // panel is shown.
        CalibrationTreeContainer.getInstance().addSomethingChangedListener(this);
        selectedNodeTabbedPanel.enterActiveChild(o);
    }

    private void update() {
        // The model is swapped only when the container holds a different one; this avoids
        // resetting the tree needlessly.
        if (tree.getModel() != CalibrationTreeContainer.getInstance().getTreeModel()) {
        	tree.setModel(CalibrationTreeContainer.getInstance().getTreeModel());
        }
        tree.setRootVisible(false);
        expandTree();
        // With the root hidden, row 0 is the first child; selecting it fires valueChanged, so the
        // tab shows a node right away.
        if(tree.isSelectionEmpty())
        	tree.setSelectionInterval(0, 0);
        updateSaveIcon();
        treeNameLabel.setText(CalibrationTreeContainer.getInstance().getName());
    }
    
    public void updateSaveIcon() {
        // Save stays disabled while the container reports its calibration as saved, and is enabled
        // otherwise.
        if (CalibrationTreeContainer.getInstance().isSaved()) {
        	setSaveEnabled(false);
        } else {
        	setSaveEnabled(true);
        }
    }

    /**
     * Called when exiting the panel
     */
    @Override
    public Object exit() {
    	// Guarded because enter can return before registering when no instance exists.
    	if (CalibrationTreeContainer.getInstance() != null)
    		CalibrationTreeContainer.getInstance().removedSomethingChangedListener(this);
        selectedNodeTabbedPanel.exitActiveChild();
        return super.exit();
    }

	@Override
	public void receiveRobotPlace(int checksum, String robotName, String[] places) {
		
	}

    /**
	 * k3
	 * this is a map from Orginal(k1) Rad B to Reteached B*(k3)
	 */
	@Override
	public void receiveReteachedWaypoints(HashMap<JointPositionVector, JointPositionVector> reteachedWaypoints) 
	{
		// The map keys are the original configurations; the tree is repainted so its cells are
		// redrawn now that isReteached answers from the new map.
		this.reteachedWaypoints=reteachedWaypoints;
		//Model nodes need updates
		updateTree();
	}

	private void updateTree() {
		// Posted to the Swing event thread because socket callbacks may arrive on another thread.
		SwingUtil.invokeLater(() -> {
			tree.invalidate();
			tree.repaint();
		});
	}


	@Override
	public void receiveCorrespondingKey(int checksum1,RobotIdentification robotName1,String placename1,double q1[],int checksum2,RobotIdentification robotName2,String placename2,double q2[],double ctp[], double residualError) {
		  // Hands both robots' configurations, the place names, ctp and the residual error to the
		  // key-pair card on the Swing thread.
		  SwingUtil.invokeLater(()->programTransNodeTab.programTransKeyPairCard.updateRobot2JointPostion(checksum1,robotName1,placename1,q1,checksum2,robotName2,placename2,q2,ctp,residualError));
	}

	public void addKeyMapReceivedListener(ICalibProgramTransKeyMapReceived t) {
		keyMapListeners.add(t);
	}

	public void removedKeyMapReceivedListener(ICalibProgramTransKeyMapReceived t) {
		keyMapListeners.removeElement(t);
	}
		    
	void keyMapReceivedEventTricker(ProgramTransOverviewRoot treerootEvt) {
        for (int i = 0; i < keyMapListeners.size(); i++) {
            keyMapListeners.elementAt(i).keyMapReceived(treerootEvt);
        }
    }

	@Override
	public void receiveKeyMap(ProgramTransOverviewRoot treeroot) {
		  // Listeners run later on the Swing thread, not on the thread that delivered the key map.
		  SwingUtil.invokeLater(() -> keyMapReceivedEventTricker(treeroot));		
	}

	
	/**
	 * Corrects each file in fromFileNames and saves the result under the matching entry of
	 * toFileNames, showing one dialog for the whole batch. The loop indexes both vectors by
	 * fromFileNames' size, so toFileNames needs at least that many entries. It stops at the first
	 * failure: with three files where the second fails, the first is saved, the second is not
	 * saved and the third is never tried, and the failure dialog is shown.
	 */
	public void correctFiles( String place1, String place2,Vector<File> fromFileNames, Vector<File> toFileNames)
	{
		TextResource textResource = viewContext.getTextResource(TextResource.class);

		if(fromFileNames.size()!=toFileNames.size())
			Log.error("fromFileNames.size()!=toFileNames.size()");
		
		for(int i = 0 ; i < fromFileNames.size(); i++)
		{
			sendAndSetProgramGoingToBeCorrectedFromFile(place1,place2,fromFileNames.elementAt(i),toFileNames.elementAt(i));
			if(correctionFailed)
				break;
		}
		
		if(!correctionFailed)
		dialogCreator.showMessageDialog(new DialogMessage(textResource.programCorrection(), textResource.programCorrectionDone()),
	      		MessageDialogType.MESSAGE, null);
		else
			dialogCreator.showMessageDialog(new DialogMessage(textResource.programCorrection(), textResource.programCorrectionFailed()),
	      		MessageDialogType.MESSAGE, null);
	}
	
	/**
	 * Corrects a program that is already loaded and returns true only when a reply arrived and
	 * passed every check. If another correction is still running, the request returns at once with
	 * correctionInProgress still true, and that also counts as failure here.
	 */
	public boolean correctProgram( String place1, String place2 ,File programFile,ProgramRootNode program)
	{
		TextResource textResource = viewContext.getTextResource(TextResource.class);
		
		sendAndSetProgramGoingToBeCorrected(place1,place2,programFile,program);
		
	    if(correctionFailed || correctionInProgress)
	    {
	    	dialogCreator.showMessageDialog(new DialogMessage(textResource.programCorrection(), textResource.programCorrectionFailed()),
		      		MessageDialogType.MESSAGE, null);
	    }
	    else
	    {
	    	dialogCreator.showMessageDialog(new DialogMessage(textResource.programCorrection(), textResource.programCorrectionDone()),
		      		MessageDialogType.MESSAGE, null);
	    }
	    
 	   if(correctionInProgress)
 		   ;
		
 		return correctionFailed==false;
	}

	/**
	 * Loads the program without kinematic or installation checks and finds its installation,
	 * falling back to the current one. It takes its name from newFileName and runs the correction.
	 * The program is saved only when the correction succeeded, and any exception marks it failed.
	 */
	private void sendAndSetProgramGoingToBeCorrectedFromFile(String place1,String place2, File programFile,File newFileName) 
    {    
    	if(correctionInProgress)
    		{
    		   Log.error("correctionInProgress allready running");
    		      return;
    		}
    	
		try {

        	//Open the file
			programGoingToBeCorrected = ProgramRootNodeLoad.loadWithOutKinematicCheckOrInstallation(programFile);			
			
			installationFile=eventlessInstallationLoader.loadRobotInstallation(programFile,programGoingToBeCorrected);
	        if(installationFile== null )
				//Fallback, hope for best
	        	installationFile=LookupServiceFacade.get(Installation.class);
			

			// The program's name becomes the value that FileManagementProgramComponent returns
			// after taking its directory and name from newFileName.
			programGoingToBeCorrected.setName(programGoingToBeCorrected.getComponent(FileManagementProgramComponent.class).setDirectoryAndExtractName(newFileName));
			
			sendAndSetProgramGoingToBeCorrected(place1,place2,programFile,programGoingToBeCorrected);
           
			if(!correctionFailed)
				programRootNodeSave.saveOnlyTheProgram(programGoingToBeCorrected);

        } catch (Exception e) {
        	Log.error("ProgramContainerNode.loadProgram() caugt exception: ",e);
        	correctionFailed=true;
        }    	    	
    }
    
	/**
	 * Sends one correction request and blocks until the reply arrives, the socket ends, or 30
	 * minutes pass. Only one correction may run at a time; a second call logs and returns without
	 * changing correctionFailed.
	 */
	private void sendAndSetProgramGoingToBeCorrected( String place1, String place2,File programFile,ProgramRootNode program)
    {    
    	if(correctionInProgress)
    		{
    		   Log.error("correctionInProgress allready running");
    		      return;
    		}    	
    	
		try {
			// Reset first, so a failure left from an earlier run does not fail this one.
			correctionFailed=false;
			programGoingToBeCorrected=program;
			installationFile=eventlessInstallationLoader.loadRobotInstallation(programFile,programGoingToBeCorrected);
	        if(installationFile== null )
				//Fallback, hope for best
	        	installationFile=LookupServiceFacade.get(Installation.class);
			// Kept so the reply's place names can be matched against this request.
			programGoingToBeCorrectedOldPlace=place1;
			programGoingToBeCorrectedNewPlace=place2;
			// Set before sending, because a reply arriving between the send and this line would
			// otherwise be cleared and then overwritten, leaving the wait to run out.
			correctionInProgress=true;
			                  mainCalibrationProvider.get().getSocket().sendPacketProgramTrans_CorrectProgramRequest(place1,place2,programGoingToBeCorrected);

			// Polls the flag that the reply or endSocket clears, giving up after 30 minutes.
			ParallelTask task = new ParallelTask(LanguagePack.getTextResource().correctingProgram()){
				public void run() {
					Waiting.until(new Waiting.ItHappens() {
						public boolean itHappened() {
							return !correctionInProgress;
						}
					}, 30, TimeUnit.MINUTES);
				}
			};

			// The timeout check below relies on the task having finished before this call returns.
			taskMonitor.runAndWait(task);
			if(correctionInProgress)
			{
				// No reply within the time
				correctionFailed=true;
				correctionInProgress=false;
			}
        } catch (Exception e) {
        	Log.error("ProgramContainerNode.loadProgram() caught exception: "+e);
        	correctionFailed=true;
        	correctionInProgress=false;
        }    	    	
    }
	
	@Override
	public void endSocket() {
		// A closed socket can no longer deliver a reply, so the pending correction is marked
		// failed and the waiting task is released.
		correctionFailed=true;
		correctionInProgress=false; // Ends the wait for the correction
	}

	/**
	 * Applies the server's corrected configurations to the stored program and returns the names of
	 * waypoints it left unchanged. The first checksum must match the kinematics stored in the
	 * program, the second the current robot's, and both place names must match the request. Any
	 * mismatch, or an empty cCorrected, clears the in-progress flag and returns an empty list
	 * without touching the program.
	 */
	@Override
	public List<String> receiveCorrectedProgramConfigurations(int checksum1,RobotIdentification robotName1,String placename1,int checksum2,RobotIdentification robotName2,String placename2, Vector<JointPositionVector> cOriginal, Vector<JointPositionVector> cCorrected ) 
	{
		List<String> skippedWaypoints = new ArrayList<>();

		// No correction has been requested, so there is nothing to apply and the flags are left
		// alone.
		if(programGoingToBeCorrected == null) return skippedWaypoints;
		if(cCorrected.size()==0) {
			correctionFailed=true;
		}

		if(checksum1 != ProgramRootNode.get(programGoingToBeCorrected).getComponent(KinematicDataComponent.class).getKinematics().getMergedChecksumIfValid() ||
		   checksum2 != kinematicsProvider.get().getMergedChecksumIfValid() )
		{			
			Log.error("receiveCorrectedProgramConfigurations failed, wrong checksum");
			correctionFailed=true;
		}

		if(!placename1.equals(programGoingToBeCorrectedOldPlace) || !placename2.equals(programGoingToBeCorrectedNewPlace) )
		{			
			Log.error("receiveCorrectedProgramConfigurations failed, wrong place name");
			correctionFailed=true;
		}
	
		if(correctionFailed)
		{
			correctionInProgress=false;
			return skippedWaypoints; 
		}
		
		int i=0;
        JointPositionVector jointPositionVector;
        Pose6d tcpPose;
        
		// Set the TCP-offset from initial file before correction
		TCP tcp = LookupServiceFacade.robotInstallationLookupService().getComponent(TCPSettings.class).getSelectedTCP_Old();
		final ToolPosition tcpOffset = tcp.getOffsetPose();
        // If the TCP settings differ between the two installations then the tcp offset 
        // must be set to the original value before recalculation of waypoint can be made.

		tcp.setOffset(installationFile.getComponent(TCPSettings.class).getSelectedTCP_Old().getOffsetPose());
        // cOriginal and cCorrected are indexed by counting eligible waypoints in breadth-first
        // order, so the server's lists must follow the same order. For example, waypoints A
        // (eligible), B (not eligible) and C (eligible) use indices 0 and 1.
        for (final Enumeration<?> e = programGoingToBeCorrected.breadthFirstEnumeration(); e.hasMoreElements(); )
        {
        	Object o = e.nextElement();
        if(o instanceof AbstractProgramNode)
        {
        	AbstractProgramNode tmpNode=(AbstractProgramNode)o;
        	if(tmpNode instanceof WaypointNode)
        	{
        		WaypointNode tmpWNode=(WaypointNode)tmpNode;
        		if (ProgramCorrectionHelper.waypointIsEligibleForProgramCorrection(tmpWNode))
        		{
        			// A mismatch with the expected original is only logged; the corrected values
        			// at this index are still applied.
        			if(tmpWNode.getJointPositionVector().equals(cOriginal.get(i))==false)
        			{
        				Log.error("receiveCorrectedProgramConfigurations failed, corresponding configuration do not match" );        		
        				Log.error("org: " +  cOriginal.get(i).toString());
        				Log.error("new: " +  tmpWNode.getJointPositionVector().toString());
        			}
        			jointPositionVector=cCorrected.get(i);

        			//If its not undefined update position
        			if(!jointPositionVector.isUndefined())
        			{
	        			// The six joints are copied into the waypoint's existing vector, not
	        			// replaced by a new one.
	        			for(int j=0; j<6; j++)
	        				tmpWNode.getJointPositionVector().setJoint(j,jointPositionVector.getJoint(j));

						// Computes the TCP pose from the new joints while the program's TCP offset
						// is set.
						tcpPose = new HMC().getTCPPose(tmpWNode.getJointPositionVector());
	                	if(tcpPose != null && tcpPose.toArray() != null)
	                	{
		                	double[] res =tcpPose.toArray();
		                	// res[0..2] is passed as the position and res[3..5] as the rotation
		                	// part.
		                	tmpWNode.setPosition(tmpWNode.getJointPositionVector(), new Point3d(res[0], res[1], res[2]), new Point3d(res[3], res[4], res[5]));
	                	}
        			}
        			else {
						// An undefined corrected configuration leaves the waypoint as it was and
						// reports its name.
						skippedWaypoints.add(tmpWNode.getName());
					}

        			// The index advances for skipped waypoints too, so later waypoints stay
        			// aligned with the server's lists.
        			i++;
        		}        		
        	}   
        }
      }

		// Set the TCP back the way it was
		tcp.setOffset(tcpOffset);
		
		// Update the KinematicData component with the current robot's kinematics
		programGoingToBeCorrected.getComponent(KinematicDataComponent.class).setKinematics(kinematicsProvider.get());
		// Cleared only after every edit is done, since clearing it releases the waiting task,
		// which may then save the program.
		correctionInProgress=false; 

		return skippedWaypoints;
	}

	/**
	 * Sends a key pair: robot 1's side comes from the loaded program's kinematics checksum, robot
	 * identification, place name and node joints, and robot 2's side from the arguments. The same
	 * place name is sent for both sides.
	 */
	public void addKeyPairOnServer(ProgramTransKeyPairNode node1,int checksum2,RobotIdentification robotName2, double[] q2,String waypointName, double ctp[])
	{		     
		mainCalibrationProvider.get().getSocket().sendPacketProgramTrans_AddKeyPair
		                               (
		                            		   node1.getProgramTransProgramContainerNode().getLoadedProgram().getComponent(KinematicDataComponent.class).getKinematics().getMergedChecksumIfValid(),
		                            		   node1.getProgramTransProgramContainerNode().getLoadedProgram().getComponent(ProgramMetaDataComponent.class).getRobotIdentification(),
		                            		   node1.getProgramTransProgramContainerNode().getPlaceName(),
		                            		   node1.getRobot1JointPosition().getJoints(),
		        								   checksum2,
		        								   robotName2, 
		        								   node1.getProgramTransProgramContainerNode().getPlaceName(),
		        								   q2,
		        								   waypointName,
		        								   ctp	        								   
		                               );
	}
	
	/**
	 * Fills robot 2's side from the current kinematics checksum and robot identification. The
	 * waypoint name joins program and node names; a program "pick" with node "P1" gives "pick,
	 * P1".
	 */
	public void addKeyPairOnServer(ProgramTransKeyPairNode node1,double[] q2)
	{		           
		addKeyPairOnServer(node1,
						   kinematicsProvider.get().getMergedChecksumIfValid(),
						   robotIdentificationProvider.get(), 
						   q2,
						   node1.getProgramTransProgramContainerNode().getLoadedProgram().getName()+", "+node1.getName(),
						   node1.getCorrespondingToolTransformationOffset());		
	}

	/**
	 * Mirrors addKeyPairOnServer's robot 1 fields for a removal request, without a waypoint name
	 * or ctp.
	 */
	public void deleteKeyPairOnServer(ProgramTransKeyPairNode node1,int checksum2,RobotIdentification robotName2, double[] q2)
	{		     
		mainCalibrationProvider.get().getSocket().sendPacketProgramTrans_RemoveKeyPair
		                               (
		                            		   node1.getProgramTransProgramContainerNode().getLoadedProgram().getComponent(KinematicDataComponent.class).getKinematics().getMergedChecksumIfValid(),
		                            		   node1.getProgramTransProgramContainerNode().getLoadedProgram().getComponent(ProgramMetaDataComponent.class).getRobotIdentification(),
		                            		   node1.getProgramTransProgramContainerNode().getPlaceName(),		                            		   
		                            		   node1.getRobot1JointPosition().getJoints(),
		        								   checksum2,
		        								   robotName2, 
		        								   node1.getProgramTransProgramContainerNode().getPlaceName(),
		        								   q2
		                               );
	}
	
	/**
	 * Uses the current robot's kinematics checksum and identification as robot 2.
	 */
	public void deleteKeyPairOnServer(ProgramTransKeyPairNode node1,double[] q2)
	{		           
		deleteKeyPairOnServer(node1,kinematicsProvider.get().getMergedChecksumIfValid(),robotIdentificationProvider.get(), q2);		
	}
	
    /**
     * When soem one clicks the save icon, the calibration will be saved.
     */
    protected void handleSaveIconMouseClicked(MouseEvent evt) {
    	mainCalibrationProvider.get().saveCalibration();
    }

    /**
     * When soem one clicks the load icon, the calibration will be loaded.
     */
    protected void handleLoadIconMousePressed(MouseEvent evt) {
    	mainCalibrationProvider.get().loadCalibration();
    }
    
	@Override
	public void valueChanged(TreeSelectionEvent e) {
		// Only BasicTreeNode selections reach the tab; other nodes are ignored.
		Object node = e.getPath().getLastPathComponent();
		
		if (node == null) {
			return;
		}
		
		if (node instanceof BasicTreeNode) {
			// A visible tab is exited and re-entered with the new node so it refreshes; otherwise
			// the tabbed panel switches to it.
			if (programTransNodeTab.isVisible()) {
				programTransNodeTab.exit();
				programTransNodeTab.enter(node);
			} else {
				selectedNodeTabbedPanel.switchTo(ProgramTransNodeTab.class, node);
			}
		}
	}

	@Override
	public void somethingChanged(CalibrationTreeEvent e) {
		// Any change in the calibration tree may leave it unsaved, so the save icon is refreshed.
		updateSaveIcon();
	}

	/**
	 * True when the configuration is a key of the last map received by receiveReteachedWaypoints;
	 * false before any map arrives.
	 */
	public boolean isReteached(JointPositionVector jointPositionVector) {
		return reteachedWaypoints.containsKey(jointPositionVector);
	}
}
