/*
 * Drives a dual-robot calibration sequence from one button and an "Auto step" check box. Each
 * calibration state update first relabels and enables the button for the step reported by
 * DualRobotCalibMain. If auto mode is on, it then sends that step's request once per step change.
 * A button press and an automatic trigger both go through nextAction, which maps the current step
 * to one socket request. A secret swipe on the button can unlock the apply step when the result
 * did not pass. The three fields lastAutoStep, actionNeedToBeManuel and overwriteCheck carry state
 * between these calls.
 */
package com.ur.polyscope.calibration.dualrobot;

import com.ur.polyscope.calibration.MainCalibration;
import com.ur.polyscope.calibration.communication.DualRobotCalibState;
import com.ur.swing.CardPanel;
import com.ur.util.logging.Log;
import com.ur.util.swing.SecretSwipeCallback;
import com.ur.util.swing.SecretSwipeListener;
import com.ur.view.constants.comm.CalibrationVerificationType;

import java.awt.Dimension;

import javax.swing.BoxLayout;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

public class DualRobotAutoCard extends CardPanel implements DualRobotCalibStateListener, SecretSwipeCallback<JButton> {

    private DualRobotCalibMain dualRobotCalibMain = null;
    private MainCalibration mainCalibWindow = null;
    /**
     * Step count at which auto mode last fired, or the count taken when the check box was toggled.
     * autoStep fires only when the current step differs from it, so each step is sent
     * automatically at most once.
     */
    private int lastAutoStep = 0;

    /**
     * Set by updateText for each step and read by autoStep. It is true for the two opening steps,
     * which are never fired automatically. It starts true so nothing fires before the first
     * update, and COMPLETED leaves it unchanged.
     */
    private boolean actionNeedToBeManuel = true;
    /**
     * Set by a swipe at the statistics step so a result that did not pass can still be applied. It
     * is cleared once the save request is sent.
     */
    private boolean overwriteCheck = false;

    /**
     * Creates new form DualRobotAutoCard
     */
    public DualRobotAutoCard(MainCalibration mainCalibWindow, DualRobotCalibMain dualRobotCalibMain) {
        initComponents();
        this.mainCalibWindow = mainCalibWindow;
        this.dualRobotCalibMain = dualRobotCalibMain;

        // Mouse motion over the button is watched for the swipe gesture that calls
        // handleSecretSwipe.
        jButton.addMouseMotionListener(new SecretSwipeListener(this,jButton,400));
        // Subscribed last, after both references are stored, because the callback reads
        // dualRobotCalibMain straight away.
        DualRobotCalibState.subscribe(this);
    }

    @Override
    public void handleDualRobotCalibState(DualRobotCalibState status){
        
        if(status == null){
            return;
        } 
        
        // updateText runs first so actionNeedToBeManuel already matches the current step when
        // autoStep reads it.
        updateText(status);
        autoStep(status);
    }

    private void updateText(DualRobotCalibState status){
        int autoStep = dualRobotCalibMain.getAutoStepCount();

        jCheckBoxAuto.setVisible(true);

        //Check if the button can be pressed
        final boolean enabled = !jCheckBoxAuto.isSelected() && status.isMainStateInIdle();
        jButton.setEnabled(enabled);
        
        switch(autoStep) {
            case DualRobotCalibMain.AT_BEGINNING_CONNECTED_NETWORK:
                //Do nothing
                jButton.setText("nop");
                // The two opening steps force the button on, ignoring auto mode and the idle
                // check.
                jButton.setEnabled(true);
                actionNeedToBeManuel = true;
                break;
            case DualRobotCalibMain.MOUNT_THE_ROBOTS:
                jButton.setText("Connect robots");
                jButton.setEnabled(true);
                actionNeedToBeManuel = true;
                break;
            case DualRobotCalibMain.COLLECT_INITIAL_MEASUREMENTS:
            case DualRobotCalibMain.COLLECT_MAIN_MEASUREMENTS:
                jButton.setText("Start motion");
                actionNeedToBeManuel = false;
                break;
            case DualRobotCalibMain.CALCULATE_INITIAL_CALIBRATION:
            case DualRobotCalibMain.CALCULATE_FINAL_CALIBRATION:
                jButton.setText("Calculate");
                actionNeedToBeManuel = false;
                break;
            case DualRobotCalibMain.STATISTICS_CALIBRATION:
                jButton.setText("Apply calibration");
                // Applying needs a passed result or a swipe override, on top of the usual
                // manual-and-idle condition.
                jButton.setEnabled((dualRobotCalibMain.isResultPassed() || overwriteCheck) && enabled);
                actionNeedToBeManuel = false;
                break;
            case DualRobotCalibMain.APPLIED_CALIBRATION:
                jButton.setText("Disconnect robots");
                actionNeedToBeManuel = false;
                break;
            case DualRobotCalibMain.ROBOTS_ARE_DISCONNECTED:
                jButton.setText("Correct home position");
                actionNeedToBeManuel = false;
                break;
            case DualRobotCalibMain.VERIFICATION:
                jButton.setText("Verify");
                actionNeedToBeManuel = false;
                break;
            case DualRobotCalibMain.SAVING_CALIBRATION_TO_FILE:
                jButton.setText("Save calibration");
                actionNeedToBeManuel = false;
                break;
            case DualRobotCalibMain.COMPLETED:
                jButton.setText("Completed");
                jButton.setEnabled(false);
                jCheckBoxAuto.setVisible(false);
                if(status.getMainState() != 1){
                    jButton.setEnabled(false);
                }
                break;
        }
    }

    private void nextAction(){
        // The opening network step and COMPLETED have no case, so nothing is sent for them. The
        // argument 0 or 1 selects the initial or the main pass.
        switch(dualRobotCalibMain.getAutoStepCount()) {
            case DualRobotCalibMain.MOUNT_THE_ROBOTS:
                //Connect Robots
                mainCalibWindow.getSocket().sendPackeDualcalib_sendStartAutoConnectRobotsRequest();
                break;
            case DualRobotCalibMain.COLLECT_INITIAL_MEASUREMENTS:
                //send motion
                mainCalibWindow.getSocket().sendPackeDualcalib_sendStartAutoRequest(0);
                break;
            case DualRobotCalibMain.CALCULATE_INITIAL_CALIBRATION:
                //Calculate
                mainCalibWindow.getSocket().sendPackeDualcalib_sendStartCalibRequest(0);
                break;
            case DualRobotCalibMain.COLLECT_MAIN_MEASUREMENTS:
                //send motion
                mainCalibWindow.getSocket().sendPackeDualcalib_sendStartAutoRequest(1);
                break;
            case DualRobotCalibMain.CALCULATE_FINAL_CALIBRATION:
                //Calculate
                mainCalibWindow.getSocket().sendPackeDualcalib_sendStartCalibRequest(1);
                break;
            case DualRobotCalibMain.STATISTICS_CALIBRATION:
                //Apply
                if(dualRobotCalibMain.isResultPassed() || overwriteCheck) {
                    mainCalibWindow.getSocket().sendPackeDualcalib_sendSaveCalibRequest();
                    // Reset so any later apply needs a fresh pass or another swipe.
                    overwriteCheck = false;
                }
                break;
            case DualRobotCalibMain.APPLIED_CALIBRATION:
                //Disconnect Robots
                mainCalibWindow.getSocket().sendPackeDualcalib_sendStartAutoDisconnectRobotsRequest();
                break;
            case DualRobotCalibMain.ROBOTS_ARE_DISCONNECTED:
                //Correct Home Position
                mainCalibWindow.getSocket().sendPackeDualcalib_sendZeroHome();
                break;
            case DualRobotCalibMain.VERIFICATION:
                //Verify
                mainCalibWindow.getSocket().sendPackeDualcalib_sendStartVerificationRequest(CalibrationVerificationType.NORMAL);
                break;
            case DualRobotCalibMain.SAVING_CALIBRATION_TO_FILE:
                //Save calibration to file
                mainCalibWindow.getSocket().sendPackeDualcalib_sendSaveCalibrationToFile();
                break;
        }
    }    

    /**
     * Example: the step moves from COLLECT_INITIAL_MEASUREMENTS to CALCULATE_INITIAL_CALIBRATION
     * while lastAutoStep still holds the former. Once an update reports idle, the calculate
     * request is sent and the new step is recorded. If the state is busy, lastAutoStep is not
     * touched, so a later idle update still fires it.
     */
    private void autoStep(DualRobotCalibState status){
        final int currentStep = dualRobotCalibMain.getAutoStepCount();
        //Start the auto step if the check box is selected
        if(jCheckBoxAuto.isSelected()) {
            //Only fire the event if the status has transited
            if(lastAutoStep != currentStep) {
                //Start the action if the main state is now idle, and the step requires no manual control.
                if(status.isMainStateInIdle() && !actionNeedToBeManuel) {
                    nextAction();
                    Log.debug("Dual robot Auto step count = " + dualRobotCalibMain.getAutoStepCount());
                    // The count is read again after the request rather than reusing currentStep,
                    // so it records whatever step the model holds now.
                    lastAutoStep = dualRobotCalibMain.getAutoStepCount();
                }
            }
        }
    }


//=====================Swipe ======================
    
    /**
     * Callback method for secret swipe
     * 
     * @param o the swiped button
     */
    @Override
    public void handleSecretSwipe(JButton o) {
        // Swipes at any other step are ignored.
        if(dualRobotCalibMain.getAutoStepCount() == DualRobotCalibMain.STATISTICS_CALIBRATION) {
            o.setEnabled(true);
            overwriteCheck = true;
        }
    }
    
    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        jButton = new JButton();
        JPanel jPanel2 = new JPanel();
        jCheckBoxAuto = new JCheckBox();
        JPanel jPanel1 = new JPanel();

        setMaximumSize(new Dimension(32767, 32828));
        setMinimumSize(new Dimension(110, 61));
        setPreferredSize(new Dimension(300, 95));
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

        jButton.setText("Start");
        jButton.setMaximumSize(new Dimension(1000, 41));
        jButton.setMinimumSize(new Dimension(110, 41));
        jButton.setPreferredSize(new Dimension(110, 41));
        // A click sends the current step's request directly. Enabling is handled by updateText.
        jButton.addActionListener(evt -> nextAction());
        add(jButton);

        // Empty spacer, 10 pixels high, between the button and the check box.
        jPanel2.setMaximumSize(new Dimension(1000, 10));
        jPanel2.setMinimumSize(new Dimension(0, 10));
        jPanel2.setPreferredSize(new Dimension(500, 10));

        GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 350, Short.MAX_VALUE)
        );
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 10, Short.MAX_VALUE)
        );

        add(jPanel2);

        // Auto mode is on by default, so the button starts disabled for the automatic steps.
        jCheckBoxAuto.setSelected(true);
        jCheckBoxAuto.setText("Auto step");
        jCheckBoxAuto.addActionListener(evt -> {
			//Reload the button text for the current step
			lastAutoStep = dualRobotCalibMain.getAutoStepCount();
			// Uses the last cached state because no new update arrives with the toggle.
			updateText(DualRobotCalibState.getLastState());
		});
        add(jCheckBoxAuto);

        // A second empty spacer, 5 pixels high, below the check box.
        jPanel1.setPreferredSize(new Dimension(271, 34));

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 350, Short.MAX_VALUE)
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 5, Short.MAX_VALUE)
        );

        add(jPanel1);
    }

    // Variables declaration
    private JButton jButton;
    private JCheckBox jCheckBoxAuto;
    // End of variables declaration

}
