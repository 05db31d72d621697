/*
 * Runs the calibration screen: a card panel whose center flippable panel holds the
 * new-calibration, dual-robot master and dual-robot slave cards, plus a local calibrationBackend
 * process reached through a client socket. loadCalibration and saveCalibration only hand a
 * FileContainer to the file persistence service, and the next enter() applies the chosen file
 * before update() runs. update() reads the dual and slave flags to decide whether the backend must
 * run and which card to show. The backend is launched by a shell command when a ps check finds no
 * process, and stopped by a quit request over the socket unless program correction mode keeps it
 * running.
 */
package com.ur.polyscope.calibration;

import com.ur.disk.Directories;
import com.ur.i18n.TextResource;
import com.ur.lang.react.Recipe;
import com.ur.monitor.Source;
import com.ur.polyscope.calibration.communication.CalibrationClientSocket;
import com.ur.polyscope.calibration.dualrobot.DualRobotCalibMain;
import com.ur.polyscope.calibration.dualrobot.DualRobotSlaveStatusCard;
import com.ur.polyscope.calibration.filemanager.CalibrationFileManagerConfiguration;
import com.ur.polyscope.calibration.programcorrection.ProgramTransPanel;
import com.ur.polyscope.filemanager.FileContainer;
import com.ur.polyscope.filemanager.FilePersistence;
import com.ur.polyscope.robot.configuration.kinematics.KinematicsCalibration;
import com.ur.polyscope.robot.configuration.robotidentification.RobotIdentification;
import com.ur.swing.CardPanel;
import com.ur.swing.dialog.ErrorMessage;
import com.ur.swing.dialog.OkDialogListener;
import com.ur.swing.flippable.FlippablePanel;
import com.ur.util.commandline.BashScriptRunner;
import com.ur.util.logging.Log;

import gui.polyscope.CalibrationModeService;
import gui.tools.DialogCreator;
import gui.tools.URFileUtils;

import java.awt.BorderLayout;
import java.io.File;

import javax.inject.Inject;
import javax.inject.Provider;
import javax.inject.Singleton;
import javax.swing.GroupLayout;

import org.apache.commons.io.FilenameUtils;

@Singleton
public class MainCalibrationImpl extends CardPanel implements MainCalibration {
    /**
     * Command used to launch the backend, fixed once in the constructor from the user's home
     * directory.
     */
    private final String calibrationBackendStartScriptPath;
    private final FilePersistence filePersistence;
    private final CalibrationModeService calibrationModeService;
    private Provider<ProgramTransPanel> programTransPanelProvider;
    private FlippablePanel centerFlippablePanel;
    /**
     * Pending load request; null when none is pending, and cleared by loadUpdate whether or not a
     * file was chosen.
     */
    private FileContainer loadFileContainer;
    /**
     * Pending save request; null when none is pending, and cleared by saveUpdate.
     */
    private FileContainer saveFileContainer;
    private CalibrationClientSocket socket;
    /**
     * Dual-robot master mode; while this or the slave flag is set, update() keeps the backend
     * running.
     */
    private boolean dualCalibActive = false;
    private boolean dualCalibSlaveActive = false;
    /**
     * Set only by programCorrectionEnabled; while true, update() does not stop the backend.
     */
    private boolean programCorrectionModeActive;
    private DialogCreator dialogCreator;
    private TextResource textResource;

    /**
     * Last file chosen for loading, used to preselect that file in the next load dialog.
     */
    private File currentSelection = null;

    @Inject
    public MainCalibrationImpl(
            FilePersistence filePersistence,
            Provider<ProgramTransPanel> programTransPanelProvider,
            NewCalibration newCalibration,
            DualRobotSlaveStatusCard dualRobotSlaveStatusCard,
            DualRobotCalibMain dualRobotCalib,
            DialogCreator dialogCreator,
            CalibrationModeService calibrationModeService,
            Provider<RobotIdentification> robotIdentificationProvider,
            @Source(KinematicsCalibration.class)
                    Recipe<KinematicsCalibration> calibrationRecipe,
            TextResource textResource) {
        this.filePersistence = filePersistence;
        this.calibrationModeService = calibrationModeService;
        this.dialogCreator = dialogCreator;
        this.textResource = textResource;
        // A home of "/root" selects the installed script and sends its stdout and stderr to tty12;
        // any other user runs the copy under ~/.urcontrol.
        if ("/root".equals(System.getProperty("user.home"))) {
            calibrationBackendStartScriptPath = "/usr/local/urcontrol/calibrationBackend &> /dev/tty12";
        } else {
            calibrationBackendStartScriptPath = Directories.home() + "/.urcontrol/calibrationBackend";
        }
        initComponents();


        // The socket is only created here; startBackend starts it and reconnects it.
        socket = new CalibrationClientSocket("127.0.0.1", 29998, this, dialogCreator, robotIdentificationProvider, calibrationRecipe.lastProvider(), textResource);
        centerFlippablePanel = new FlippablePanel();
        centerFlippablePanel.setCardParent(this);
        setLayout(new BorderLayout());
        add(centerFlippablePanel, BorderLayout.CENTER);

        this.programTransPanelProvider = programTransPanelProvider;
        // Each card gets a back-reference so it can call back into this panel.
        newCalibration.setMainCalibration(this);
        dualRobotCalib.setMainCalibration(this);
        dualRobotSlaveStatusCard.setMainCalibration(this);

        // Keyed explicitly by NewCalibration.class so that update() can switch to it by that
        // class.
        centerFlippablePanel.addCardPanel(NewCalibration.class, newCalibration);
        centerFlippablePanel.addCardPanel(dualRobotCalib);
        centerFlippablePanel.addCardPanel(dualRobotSlaveStatusCard);
        socket.setProgramTransProvider(this.programTransPanelProvider);

    }

    @Override
    public CalibrationClientSocket getSocket() {
        return socket;
    }

    @Override
    public ProgramTransPanel getProgramTransPanel() {
        return programTransPanelProvider.get();
    }

    @Override
    public void enter(Object argument) {
        // The mode is set before the parent enter and the child cards run, so they already see
        // calibration mode.
        calibrationModeService.setMode(CalibrationModeService.CalibrationMode.CALIBRATION_MODE);
        super.enter(argument);

        // A pending load is applied before a pending save, and both happen before update() chooses
        // the card from the resulting tree.
        loadUpdate();
        saveUpdate();

        update();

        centerFlippablePanel.enterActiveChild(argument);
        getSocket().sendPacketProgramTrans_save();
    }

    /**
     * Loads the currently selected file into the tree and updates the loaded file container.
     */
    private void loadUpdate() {
        // currentSelection is updated before the load is tried, so a file that fails to load is
        // still preselected next time. A load error is logged and shown in a dialog, not rethrown.
        if (loadFileContainer != null && loadFileContainer.getFile() != null) {
            currentSelection = loadFileContainer.getFile();
            try {
                CalibrationTreeContainer.actualLoad(currentSelection);
            } catch (Exception e) {
                Log.error("Error loading plate calibration file: " + currentSelection, e);
                showErrorLoadingCalibrationDialog(currentSelection);
            }
            loadFileContainer = null;
        } else {
            loadFileContainer = null;
        }
    }

    /**
     * Shows an error message alerting the user that the file could not be loaded successfully.
     *
     * @param file the file that could not be read
     */
    private void showErrorLoadingCalibrationDialog(File file) {
        String title = textResource.errorLoading();
        String message = textResource.errorLoadingPlateCalibrationFile(getFileNameFromFile(file));
        ErrorMessage errorMessage = new ErrorMessage(title, message);
        dialogCreator.showErrorDialog(errorMessage, new OkDialogListener());
    }

    /**
     * Returns the program relative file name of the passed file.
     *
     * @param file the file to get name from
     * @return a program relative representation of the file
     */
    private String getFileNameFromFile(File file) {
        // Splits the absolute path into its directory without a trailing separator and the bare
        // name; for example, /programs/cal/a.xml gives "/programs/cal" and "a.xml".
        return URFileUtils.getRelativeToProgramPath(FilenameUtils.getFullPathNoEndSeparator(file.getAbsolutePath()), file.getName());
    }

    /**
     * Saves the current calibration tree to file and updates the saved file container.
     */
    private void saveUpdate() {
        if (saveFileContainer != null) {
            // A container with no file leaves nothing to save, but it is still cleared. The tree
            // is renamed first so that actualSave writes to the chosen file.
            if (saveFileContainer.getFile() != null) {
                CalibrationTreeContainer.getInstance().setName(saveFileContainer.getFile());
                Log.debug("Calibration saved as " + saveFileContainer.getFile());
                CalibrationTreeContainer.actualSave();
            }
            saveFileContainer = null;
        }
    }

    public void update() {
        // The backend runs while either dual mode is active; otherwise it is stopped unless
        // program correction mode is on.
        if (dualCalibActive || dualCalibSlaveActive) {
            startBackend();
        } else {
            stopBackendIfCorrectionModeInactive();
        }

        // The slave card takes priority over the master card, which takes priority over the
        // new-calibration card. When a tree exists without a ProgramTransSettingsAndOverviewNode,
        // no switch happens and the current card stays.
        if (dualCalibSlaveActive) {
            centerFlippablePanel.switchTo(DualRobotSlaveStatusCard.class);
        } else if (dualCalibActive) {
            centerFlippablePanel.switchTo(DualRobotCalibMain.class);
        } else if (CalibrationTreeContainer.getInstance() == null) {
            centerFlippablePanel.switchTo(NewCalibration.class);
        } else if (CalibrationTreeContainer.getInstance().containAny(ProgramTransSettingsAndOverviewNode.class)) {
            centerFlippablePanel.switchTo(programTransPanelProvider.get().getClass());
        }
    }

    @Override
    public Object exit() {
        // The mode is reset before the active child exits, mirroring the order in enter().
        calibrationModeService.setMode(CalibrationModeService.CalibrationMode.NO_CALIBRATION_MODE);
        centerFlippablePanel.exitActiveChild();

        return super.exit();
    }

    @Override
    public void loadCalibration() {
        // Preselects the previously loaded file; the load itself happens in the next enter().
        loadFileContainer = new FileContainer();
        loadFileContainer.setFile(currentSelection);
        filePersistence.openFile(loadFileContainer, new CalibrationFileManagerConfiguration(textResource.loadCalibration()));
    }

    @Override
    public void saveCalibration() {
        // Does nothing when no calibration tree exists; otherwise the tree's current name is
        // preselected as the save target.
        if (CalibrationTreeContainer.getInstance() != null) {
            saveFileContainer = new FileContainer();
            saveFileContainer.setFile(new File(CalibrationTreeContainer.getInstance().getName()));
            filePersistence.saveFile(saveFileContainer, new CalibrationFileManagerConfiguration(textResource.saveCalibration()));
        }
    }

    @Override
    public void startBackend() {
        /* Start the calibrationBackend process */
        if (!backendIsRunning()) {
            BashScriptRunner backendStartRunner = new BashScriptRunner(calibrationBackendStartScriptPath);
            backendStartRunner.executeBackground();
        }
        if (!socket.isAlive() && !socket.isConnected()) {
            socket.start();
        }
        socket.reconnect();
    }

    public boolean backendIsRunning() {
        // Returns true when "calibrationBack" appears anywhere in the ps output. If the command
        // throws, the output stays empty and the result is false, so startBackend would launch the
        // backend again.
        BashScriptRunner psRunner = new BashScriptRunner("ps -C calibrationBackend -Al | grep calibrationBack");
        String output = "";
        try {
            psRunner.execute();
            output = psRunner.getOutputString();
        } catch (Exception e) {
            Log.error("Could not run script: " + e.toString());
        }
        return output.lastIndexOf("calibrationBack") >= 0;
    }

    public void stopBackend() {
        // The process is asked to quit over the socket and is not killed; no quit request is sent
        // when ps finds no process.
        if (backendIsRunning()) {
            // try to quit
            socket.sendQuitRequest();
        }
    }

    @Override
    public void stopBackendIfCorrectionModeInactive() {
        if (!programCorrectionModeActive) {
            stopBackend();
        }
    }

    @Override
    public void enterDualCalib() {
        // Each enter or exit of a dual mode only flips its flag and lets update() restart or stop
        // the backend and switch the card.
        dualCalibActive = true;
        update();
    }


    @Override
    public void exitDualCalib() {
        dualCalibActive = false;
        update();
    }

    @Override
    public void enterSlaveCalib() {
        dualCalibSlaveActive = true;
        update();
    }


    @Override
    public void exitSlaveCalib() {
        dualCalibSlaveActive = false;
        update();
    }

    // Receive messages from calibrationBackend

    @Override
    public void receiveErrorMessage(String error) {
        Log.error("ReceiveErrorMessage: " + error);
    }

    @Override
    public void receiveWarningMessage(String warning) {
        Log.warning("receiveWarningMessage: " + warning);
    }

    @Override
    public void receiveStatusMessage(String status) {
        Log.info("receiveStatusMessage: " + status);
    }


    @Override
    public void programCorrectionEnabled(boolean enabled) {
        // Turning correction off calls stopBackend directly, so it stops the backend even while a
        // dual mode flag is set.
        programCorrectionModeActive = enabled;
        if (this.programCorrectionModeActive) {
            startBackend();
        } else {
            stopBackend();
        }
    }


    /**
     * Installs a GroupLayout with a flexible 400 by 300 gap; the constructor then replaces it with
     * a BorderLayout.
     */
    private void initComponents() {
        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGap(0, 400, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGap(0, 300, Short.MAX_VALUE)
        );
    }


}
