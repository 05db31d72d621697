/*
 * A singleton card panel lists the saved key-waypoint pairs used for program correction as a tree,
 * and lets the user load a program or delete entries. enter() registers the panel as the key-map
 * listener of the program-trans panel, handles any program file picked through the add button,
 * asks the controller socket for the key-pair map, and then refreshes the labels. keyMapReceived()
 * swaps in the received tree and expands it. Each tree selection change redraws the info column,
 * which shows the old robot, this robot and the tool position, depending on the node type. Delete
 * actions send remove packets over the socket and then request the map again. exit() unregisters
 * the listener.
 */
package com.ur.polyscope.calibration.programcorrection;

import com.ur.lang.Defense;
import com.ur.lang.react.Recipe;
import com.ur.monitor.Source;
import com.ur.monitor.requirements.RunningRobotRequirement;
import com.ur.polyscope.calibration.CalibrationTreeContainer;
import com.ur.polyscope.calibration.MainCalibration;
import com.ur.polyscope.calibration.ProgramTransOverviewKeyPairNode;
import com.ur.polyscope.calibration.ProgramTransOverviewPlaceNode;
import com.ur.polyscope.calibration.ProgramTransOverviewRobotPairNode;
import com.ur.polyscope.calibration.ProgramTransOverviewRoot;
import com.ur.polyscope.calibration.ProgramTransProgramContainerNode;
import com.ur.polyscope.calibration.ProgramTransSettingsAndOverviewNode;
import com.ur.polyscope.calibration.communication.ICalibProgramTransKeyMapReceived;
import com.ur.polyscope.calibration.persistence.EventlessInstallationLoader;
import com.ur.polyscope.filemanager.FileContainer;
import com.ur.polyscope.filemanager.FilePersistence;
import com.ur.polyscope.robot.configuration.kinematics.KinematicsCalibration;
import com.ur.polyscope.robot.configuration.robotidentification.RobotIdentification;
import com.ur.resources.ViewImageResource;
import com.ur.swing.AbstractActionDefinition;
import com.ur.swing.ActionDefinition;
import com.ur.swing.CardPanel;
import com.ur.swing.WidgetFactory;
import com.ur.swing.dialog.ConfirmationDialogListener;
import com.ur.swing.dialog.ConfirmationMessage;
import com.ur.swing.dialog.ErrorMessage;
import com.ur.swing.units.Units;
import com.ur.util.logging.Log;
import com.ur.view.program.filemanager.ProgramFileManagerConfiguration;

import gui.program.calibration.KinematicDataComponent;
import gui.program.calibration.ProgramCorrectionKinematicStrategy;
import gui.tools.DialogCreator;
import gui.tools.LanguagePack;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.Enumeration;

import javax.inject.Inject;
import javax.inject.Provider;
import javax.inject.Singleton;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeSelectionModel;

@Singleton
public class ProgramTransSettingsAndOverviewTab extends CardPanel implements TreeWillExpandListener, TreeModelListener, ICalibProgramTransKeyMapReceived {

    /**
     * Base spacing in pixels for the outer grid; half of it (5) is used for the tighter gaps next
     * to the tree.
     */
    public static final int MARGIN = 10;
    /**
     * Indent for caption labels in the info column; value labels use twice this (40) so they sit
     * under their captions.
     */
    private static final int MARGIN_LABELS = 20;
    private static final int FONT_SIZE = UIManager.getInt("SmallFontSize");
    private static final Border SCROLL_PANE_BORDER = UIManager.getBorder("ScrollPaneBorder");

    private final EventlessInstallationLoader eventlessInstallationLoader;
    private final Provider<MainCalibration> mainCalibrationProvider;
    private final RunningRobotRequirement runningRobotRequirement;
    private final FilePersistence filePersistence;
    private final DialogCreator dialogCreator;

    private Provider<RobotIdentification> robotIdentificationProvider;
    /**
     * Holds a file picked by the add button until the next enter() runs loadFile. loadFile sets it
     * to null afterwards, so a file is handled once, and only when the container reports that it
     * has one.
     */
    private FileContainer loadFileContainer = new FileContainer();
    /**
     * The node passed to enter(). Program container nodes created by loadFile are attached beneath
     * it in the calibration tree.
     */
    private ProgramTransSettingsAndOverviewNode programTransSettingsAndOverviewNode = null;

    private WidgetFactory widgetFactory;

    /**
     * The last program file taken for loading. The add button uses it to preset the file dialog,
     * even if that load failed.
     */
    private File currentSelection = null;
    private JButton jButtonAddProgram;
    private JButton jButtonDelete;
    private JLabel jLabelOverview;
    private JLabel jLabelCSOldRobot;
    private JLabel jLabelCSOldRobotValue;
    private JLabel jLabelCSThisRobot;
    private JLabel jLabelCSThisRobotValue;
    private JLabel jLabelCTP;
    private JLabel jLabelCTPtitle;
    private JLabel jLabelThisRobot;
    private JLabel jLabelOldRobot;
    private JLabel jLabelSNOldRobot;
    private JLabel jLabelSNOldRobotValue;
    private JLabel jLabelSNThisRobot;
    private JLabel jLabelSNThisRobotValue;
    private JScrollPane jScrollPane1;
    private JTree jTree;
    /**
     * A single constraints object reused for every add in layoutComponents, so settings carry over
     * between components. The getter exposes whatever state the last add left behind.
     */
    private GridBagConstraints gridBagConstraints;
    /**
     * Taken from the recipe's last provider. Its get() can return null, which
     * sendProgramTransKeyPairMapRequest and updateInfo check for.
     */
    private Provider<KinematicsCalibration> kinematicsProvider;
    private ProgramCorrectionKinematicStrategy kinematicStrategy;

    /**
     * Stores the collaborators and takes the kinematics provider from the recipe. It then builds
     * the widgets and lays them out; the build must come first because layoutComponents adds the
     * fields initComponents creates.
     */
    @Inject
    public ProgramTransSettingsAndOverviewTab(FilePersistence filePersistence, WidgetFactory widgetFactory, Provider<MainCalibration> mainCalibrationProvider,
                                              EventlessInstallationLoader eventlessInstallationLoader,
                                              RunningRobotRequirement runningRobotRequirement, Provider<RobotIdentification> robotIdentificationProvider,
                                              @Source(KinematicsCalibration.class) Recipe<KinematicsCalibration> calibrationRecipe,
                                              ProgramCorrectionKinematicStrategy kinematicStrategy, DialogCreator dialogCreator) {
        this.filePersistence = filePersistence;
        this.widgetFactory = widgetFactory;
        this.mainCalibrationProvider = mainCalibrationProvider;
        this.runningRobotRequirement = runningRobotRequirement;
        this.eventlessInstallationLoader = eventlessInstallationLoader;
        this.robotIdentificationProvider = robotIdentificationProvider;
        this.kinematicStrategy = kinematicStrategy;
        this.dialogCreator = dialogCreator;
        kinematicsProvider = calibrationRecipe.lastProvider();
        initComponents();
        layoutComponents();
    }

    private void initComponents() {
        jTree = new JTree();
        // Placeholder model with a hidden root, so the tree shows nothing until keyMapReceived
        // installs the real overview root.
        jTree.setModel(new DefaultTreeModel(new DefaultMutableTreeNode("JTree") {
        }));
        jTree.setRootVisible(false);
        // Every selection change redraws the info column and updates the enabled state of the
        // delete button.
        jTree.addTreeSelectionListener(evt -> jTreeValueChanged());
        // Single selection keeps updateInfo and the delete action working on exactly one node.
        jTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        jTree.setCellRenderer(new OverviewRenderer());

        // The button's action goes to addProgramActionPerformed; the instance initializer marks it
        // as the primary function through putValue.
        jButtonAddProgram = widgetFactory.createButton(new AbstractActionDefinition() {
            {
                putValue("Function", ActionDefinition.Function.PRIMARY);
            }

            @Override
            public void actionPerformed(ActionEvent evt) {
                addProgramActionPerformed();
            }
        });
        jButtonAddProgram.setText(LanguagePack.getTextResource().loadProgram());
        jButtonAddProgram.setIcon(ViewImageResource.gtkAdd());

        jScrollPane1 = new JScrollPane();
        jScrollPane1.setViewportView(jTree);
        jScrollPane1.setBorder(SCROLL_PANE_BORDER);
        jScrollPane1.setOpaque(false);

        jLabelOverview = new JLabel();
        jLabelOverview.setText("Overview of saved key-waypoints");

        jButtonDelete = new JButton();
        jButtonDelete.setText("Delete");
        jButtonDelete.addActionListener(evt -> jButtonDeleteActionPerformed());

        jLabelCTPtitle = new JLabel();
        jLabelCTPtitle.setFont(getFont().deriveFont(Font.BOLD, FONT_SIZE));
        jLabelCTPtitle.setText("Corresponding Tool Position:");

        jLabelCTP = new JLabel();
        jLabelCTP.setFont(getFont().deriveFont(Font.PLAIN, FONT_SIZE));
        // Placeholder until a key pair is selected; updateInfo replaces or clears it on the first
        // call from enter().
        jLabelCTP.setText("[0, 0, 0]");

        jLabelOldRobot = new JLabel();
        jLabelOldRobot.setFont(getFont().deriveFont(Font.BOLD, FONT_SIZE));
        jLabelOldRobot.setText("Old Robot:");

        jLabelSNOldRobot = new JLabel();
        jLabelSNOldRobot.setFont(getFont().deriveFont(Font.PLAIN, FONT_SIZE));
        jLabelSNOldRobot.setText("Serial Number:");

        jLabelCSOldRobot = new JLabel();
        jLabelCSOldRobot.setFont(getFont().deriveFont(Font.PLAIN, FONT_SIZE));
        jLabelCSOldRobot.setText("Checksum:");

        jLabelThisRobot = new JLabel();
        jLabelThisRobot.setFont(getFont().deriveFont(Font.BOLD, FONT_SIZE));
        jLabelThisRobot.setText("This Robot information:");

        jLabelSNThisRobot = new JLabel();
        jLabelSNThisRobot.setFont(getFont().deriveFont(Font.PLAIN, FONT_SIZE));
        jLabelSNThisRobot.setText("Serial Number:");

        jLabelCSThisRobot = new JLabel();
        jLabelCSThisRobot.setFont(getFont().deriveFont(Font.PLAIN, FONT_SIZE));
        jLabelCSThisRobot.setText("Checksum:");

        jLabelSNOldRobotValue = new JLabel();
        jLabelSNOldRobotValue.setFont(getFont().deriveFont(Font.PLAIN, FONT_SIZE));
        // A single space gives the value labels text height before any robot data has been set.
        jLabelSNOldRobotValue.setText(" ");

        jLabelSNThisRobotValue = new JLabel();
        jLabelSNThisRobotValue.setFont(getFont().deriveFont(Font.PLAIN, FONT_SIZE));
        jLabelSNThisRobotValue.setText(" ");

        jLabelCSOldRobotValue = new JLabel();
        jLabelCSOldRobotValue.setFont(getFont().deriveFont(Font.PLAIN, FONT_SIZE));
        jLabelCSOldRobotValue.setText(" ");

        jLabelCSThisRobotValue = new JLabel();
        jLabelCSThisRobotValue.setFont(getFont().deriveFont(Font.PLAIN, FONT_SIZE));
        jLabelCSThisRobotValue.setText(" ");
    }

    /**
     * Places the add button in row 0 and the title in row 1, with the tree spanning columns 0 to 4
     * and rows 2 to 4. The info panel goes in column 6, row 2, and the delete button in column 6,
     * row 3. Because one constraints object is reused, anchor, insets and weights from earlier
     * adds remain unless reset.
     */
    private void layoutComponents() {
        setLayout(new GridBagLayout());

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.FIRST_LINE_START;
        gridBagConstraints.insets = new Insets(MARGIN, MARGIN, 0, 0);
        add(jButtonAddProgram, gridBagConstraints);

        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.weightx = 0;
        gridBagConstraints.insets = new Insets(MARGIN, MARGIN, 0, 0);
        add(jLabelOverview, gridBagConstraints);

        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        // Three rows tall so the tree runs beside both the info panel (row 2) and the delete
        // button (row 3); weight 1 in both directions makes it take all spare space.
        gridBagConstraints.gridwidth = 5;
        gridBagConstraints.gridheight = 3;
        gridBagConstraints.weightx = 1;
        gridBagConstraints.weighty = 1;
        gridBagConstraints.insets = new Insets(MARGIN / 2, MARGIN, MARGIN, 0);
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        add(jScrollPane1, gridBagConstraints);

        gridBagConstraints.gridx = 6;
        gridBagConstraints.gridy = 2;
        // Reset here, otherwise the info panel would inherit the tree's 5x3 span and its fill.
        gridBagConstraints.gridwidth = 1;
        gridBagConstraints.gridheight = 1;
        gridBagConstraints.weightx = 0.0;
        gridBagConstraints.weighty = 0.0;
        gridBagConstraints.fill = GridBagConstraints.NONE;
        gridBagConstraints.anchor = GridBagConstraints.FIRST_LINE_START;
        gridBagConstraints.insets = new Insets(MARGIN / 2, MARGIN, 0, MARGIN);
        add(createAndlayoutInfoPanel(), gridBagConstraints);

        gridBagConstraints.gridx = 6;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.NONE;
        gridBagConstraints.anchor = GridBagConstraints.LAST_LINE_START;
        // Vertical weight on row 3 lets that cell stretch, and the LAST_LINE_START anchor pins the
        // delete button to its bottom-left corner.
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(0, MARGIN, MARGIN, MARGIN);
        add(jButtonDelete, gridBagConstraints);
    }

    /**
     * Builds a single-column grid of twelve rows: a section header, then a caption and value for
     * serial number and checksum, for this robot and then the old robot, then the tool-position
     * title and value. Headers have no left inset, captions are indented 20 and values 40, and the
     * second and third headers get a top gap of 2 * MARGIN (20).
     */
    private Component createAndlayoutInfoPanel() {
        JPanel infoPanel = new JPanel();
        infoPanel.setLayout(new GridBagLayout());

        GridBagConstraints c = new GridBagConstraints();

        int y = 0;

        c.gridx = 0;
        c.gridy = y++;
        c.anchor = GridBagConstraints.FIRST_LINE_START;
        infoPanel.add(jLabelThisRobot, c);

        c.gridy = y++;
        c.insets = new Insets(MARGIN / 2, MARGIN_LABELS, 0, 0);
        infoPanel.add(jLabelSNThisRobot, c);

        c.gridy = y++;
        c.insets = new Insets(0, 2 * MARGIN_LABELS, 0, 0);
        infoPanel.add(jLabelSNThisRobotValue, c);

        c.gridy = y++;
        c.insets = new Insets(0, MARGIN_LABELS, 0, 0);
        infoPanel.add(jLabelCSThisRobot, c);

        c.gridy = y++;
        c.insets = new Insets(0, 2 * MARGIN_LABELS, 0, 0);
        infoPanel.add(jLabelCSThisRobotValue, c);

        c.gridy = y++;
        c.insets = new Insets(2 * MARGIN, 0, 0, 0);
        infoPanel.add(jLabelOldRobot, c);

        c.gridy = y++;
        c.insets = new Insets(MARGIN / 2, MARGIN_LABELS, 0, 0);
        infoPanel.add(jLabelSNOldRobot, c);

        c.gridy = y++;
        c.insets = new Insets(0, 2 * MARGIN_LABELS, 0, 0);
        infoPanel.add(jLabelSNOldRobotValue, c);

        c.gridy = y++;
        c.insets = new Insets(0, MARGIN_LABELS, 0, 0);
        infoPanel.add(jLabelCSOldRobot, c);

        c.gridy = y++;
        c.insets = new Insets(0, 2 * MARGIN_LABELS, 0, 0);
        infoPanel.add(jLabelCSOldRobotValue, c);

        c.gridy = y++;
        c.insets = new Insets(2 * MARGIN, 0, 0, 0);
        infoPanel.add(jLabelCTPtitle, c);

        // The last row uses y without incrementing, since no row follows.
        c.gridy = y;
        c.insets = new Insets(0, MARGIN_LABELS, 0, 0);
        infoPanel.add(jLabelCTP, c);

        JPanel containerPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        containerPanel.add(infoPanel);
        // Pins the preferred width to the bold tool-position title's width at build time, so the
        // column width does not follow the changing value texts.
        containerPanel.setPreferredSize(new Dimension(jLabelCTPtitle.getPreferredSize().width, containerPanel.getPreferredSize().height));

        return containerPanel;
    }

    @Override
    public String getName() {
        // The tab name is the same fixed text that toString returns.
        return toString();
    }

    @Override
    public void enter(Object o) {
        // Both checks come before the cast below, so a wrong or null argument fails with a
        // descriptive message rather than a ClassCastException.
        Defense.notNull(o, "Cannot be null");
        Defense.isInstanceOf(o, ProgramTransSettingsAndOverviewNode.class, "Expected type to be " + ProgramTransSettingsAndOverviewNode.class +
                ", but was " + o.getClass());
        super.enter(o);
        programTransSettingsAndOverviewNode = (ProgramTransSettingsAndOverviewNode) o;
        // Registered before the map request is sent, so this panel is listening when the key-pair
        // map arrives.
        mainCalibrationProvider.get().getProgramTransPanel().addKeyMapReceivedListener(this);

        // Must run after the node field is set, because a successful load attaches the new program
        // node beneath it.
        loadFile();

        sendProgramTransKeyPairMapRequest();

        updateInfo();
    }

    @Override
    public Object exit() {
        // Unregisters so map replies that arrive while the tab is not shown no longer reset and
        // rebuild this tree.
        mainCalibrationProvider.get().getProgramTransPanel().removedKeyMapReceivedListener(this);
        return super.exit();
    }

    /**
     * Loads a pending program into a new container node and reacts to the result code. Each
     * failure case shows an error dialog and logs the file. On success the program is rejected
     * when it belongs to this same robot with the same kinematics. Otherwise it is attached under
     * the settings node and the panel tree is expanded.
     */
    private void loadFile() {
        if (loadFileContainer != null && loadFileContainer.hasFile()) {

            ProgramTransProgramContainerNode programContainerNode = new ProgramTransProgramContainerNode(eventlessInstallationLoader, mainCalibrationProvider.get().getProgramTransPanel(), kinematicStrategy, kinematicsProvider);
            currentSelection = loadFileContainer.getFile();

            switch (programContainerNode.loadProgram(currentSelection)) {
                case MISSING_KINEMATICS: {
                    ErrorMessage em = new ErrorMessage("Error", "Missing kinematics information", "???");
                    dialogCreator.showErrorDialog(em, null);
                    Log.debug("Failed to load file " + currentSelection);
                    break;
                }
                case MISSING_KINEMATICS_CHECKSUM: {
                    ErrorMessage em = new ErrorMessage("Error", "Missing kinematics checksum", "???");
                    dialogCreator.showErrorDialog(em, null);
                    Log.debug("Failed to load file " + currentSelection);
                    break;
                }
                case FAILED_TO_LOAD: {
                    ErrorMessage em = new ErrorMessage("Error", "Controller not connected.", "Ensure the controller is running.");
                    dialogCreator.showErrorDialog(em, null);
                    Log.debug("Failed to load file " + currentSelection);
                    break;
                }
                case SUCCESS: {
                    // check if the file is for this robot
                    if (programContainerNode.isProgramForThisRobot(robotIdentificationProvider.get())
                            && programContainerNode.getLoadedProgram().getComponent(KinematicDataComponent.class).getKinematics().getMergedChecksumIfValid() == kinematicsProvider.get().getMergedChecksumIfValid()) {
                        ErrorMessage em = new ErrorMessage("Program Correction not Applicable", "Program Correction is not applicable when using the " +
                                "same robot the program was created on", "");
                        dialogCreator.showErrorDialog(em, null);
                    } else {
                        CalibrationTreeContainer.getInstance().addNode(programContainerNode, programTransSettingsAndOverviewNode);
                        mainCalibrationProvider.get().getProgramTransPanel().expandTree();
                    }
                    break;
                }
                default:
                    break;
            }
        }
        // Cleared on every path, so re-entering the tab does not load the same file again; the
        // null check above exists because of this.
        loadFileContainer = null;
    }

    /**
     * Asks for the key-pair map with this robot's merged kinematics checksum and identification.
     * With no kinematics calibration nothing is sent and the tree keeps its current model.
     */
    private void sendProgramTransKeyPairMapRequest() {
        KinematicsCalibration kinematicsCalibration = kinematicsProvider.get();
        if (kinematicsCalibration != null) {
            mainCalibrationProvider.get().getSocket().sendPacketProgramTrans_KeyPairMapRequest(kinematicsCalibration.getMergedChecksumIfValid(), robotIdentificationProvider.get());
        }
    }

    @Override
    public void keyMapReceived(ProgramTransOverviewRoot treeRootNode) {
        super.resetAll();
        DefaultTreeModel model = new DefaultTreeModel(treeRootNode);
        jTree.setModel(model);
        expandTree();
        updateInfo();
    }

    public void expandTree() {
        // getRowCount is re-read on each pass, and expanding a row inserts its children directly
        // after it. The loop therefore reaches those new rows as well: expanding robot pair row 0
        // puts its places at rows 1 and 2, which are then expanded in turn, so the whole tree ends
        // up open.
        for (int row = 0; row < jTree.getRowCount(); row++) {
            jTree.expandRow(row);
        }
    }

    public GridBagConstraints getGridBagContrains() {
        return gridBagConstraints;
    }

    /**
     * Picks the info to show from the type of the selected node. A key pair shows both robots of
     * its grandparent and the tool position. A robot pair or place shows both robots with the tool
     * position hidden. With no selection it shows this robot's live identification and checksum
     * and hides the old robot. If no kinematics calibration is available in that case, this
     * robot's labels keep their previous text. The delete button is enabled only while something
     * is selected.
     */
    public void updateInfo() {
        Object selected = null;
        if (jTree.getSelectionPath() != null) {
            selected = jTree.getSelectionPath().getLastPathComponent();
        }
        if (selected instanceof ProgramTransOverviewKeyPairNode) {
            showAndUpdateInfoConfiguration((ProgramTransOverviewKeyPairNode) selected);

        } else if (selected instanceof ProgramTransOverviewRobotPairNode) {
            updateOldRobotInfo((ProgramTransOverviewRobotPairNode) selected);
            updateThisRobotInfo((ProgramTransOverviewRobotPairNode) selected);
            hideInfoConfiguration();

        } else if (selected instanceof ProgramTransOverviewPlaceNode) {
            showAndUpdateInfoRobotFromPlace((ProgramTransOverviewPlaceNode) selected);
            hideInfoConfiguration();

        } else { // nothing selected
            KinematicsCalibration kinematicsCalibration = kinematicsProvider.get();
            if (kinematicsCalibration != null) {
                updateThisRobotInfo(robotIdentificationProvider.get(), kinematicsCalibration.getMergedChecksumIfValid());
            }
            hideOldRobotInfo();
            hideInfoConfiguration();
        }

        jButtonDelete.setEnabled(!jTree.getSelectionModel().isSelectionEmpty());
    }

    private void showAndUpdateInfoRobotFromPlace(ProgramTransOverviewPlaceNode place) {
        // Relies on the tree shape robot pair > place > key pair; a place under any other parent
        // would throw ClassCastException here.
        ProgramTransOverviewRobotPairNode robot = (ProgramTransOverviewRobotPairNode) place.getParent();
        updateOldRobotInfo(robot);
        updateThisRobotInfo(robot);
    }

    private void showAndUpdateInfoConfiguration(ProgramTransOverviewKeyPairNode keyPair) {
        ProgramTransOverviewPlaceNode place = (ProgramTransOverviewPlaceNode) keyPair.getParent();
        ProgramTransOverviewRobotPairNode robot = (ProgramTransOverviewRobotPairNode) place.getParent();
        updateOldRobotInfo(robot);
        updateThisRobotInfo(robot);
        jLabelCTPtitle.setVisible(true);
        // Prints the three tool-position components, each passed through Units.convert_from_m,
        // followed by the millimetre unit text. The value label itself is never hidden, only
        // emptied by hideInfoConfiguration.
        jLabelCTP.setText("[" + Units.convert_from_m(keyPair.getCtp()[0]) + ", " +
                Units.convert_from_m(keyPair.getCtp()[1]) + ", " +
                Units.convert_from_m(keyPair.getCtp()[2]) + "] " + Units.getText().unitMm());
    }

    /**
     * The old robot is the pair's first side (name1, checksum1). The checksum prints as unsigned
     * hex, so 255 becomes "0xff" and -1 becomes "0xffffffff".
     */
    private void updateOldRobotInfo(ProgramTransOverviewRobotPairNode rpn) {
        jLabelSNOldRobot.setText("Serial Number:");
        jLabelSNOldRobotValue.setText(rpn.getRobotName1().getSerialNumber().getSerialNumber());
        jLabelCSOldRobot.setText("Checksum:");
        jLabelCSOldRobotValue.setText(String.format("0x%x", rpn.getChecksum1()));
        jLabelOldRobot.setVisible(true);
    }

    private void updateThisRobotInfo(ProgramTransOverviewRobotPairNode rpn) {
        // This robot is the pair's second side (name2, checksum2).
        updateThisRobotInfo(rpn.getRobotName2(), rpn.getChecksum2());
    }

    /**
     * Shared by the pair-based overload and the no-selection case, which passes live
     * identification data.
     */
    private void updateThisRobotInfo(RobotIdentification robotIdentification, int checksum) {
        jLabelSNThisRobot.setText("Serial Number:");
        jLabelSNThisRobotValue.setText(robotIdentification.getSerialNumber().getSerialNumber());
        jLabelCSThisRobot.setText("Checksum:");
        jLabelCSThisRobotValue.setText(String.format("0x%x", checksum));
    }

    /**
     * Only the old robot section is cleared; this robot's labels always stay visible.
     */
    private void hideOldRobotInfo() {
        jLabelSNOldRobot.setText("");
        jLabelSNOldRobotValue.setText("");
        jLabelCSOldRobot.setText("");
        jLabelCSOldRobotValue.setText("");
        jLabelOldRobot.setVisible(false);
    }

    private void hideInfoConfiguration() {
        // Hides only the title; the value is emptied instead, so its row collapses without a
        // visibility change.
        jLabelCTPtitle.setVisible(false);
        jLabelCTP.setText("");
    }

    /**
     * Only records the user's choice: the file dialog fills a new container preset with the last
     * file, and loadFile, run from enter(), is what actually loads it. Nothing happens if the
     * running-robot requirement check fails.
     */
    private void addProgramActionPerformed() {
        if (!runningRobotRequirement.checkAndNotify()) {
            return;
        }

        loadFileContainer = new FileContainer();
        loadFileContainer.setFile(currentSelection);

        filePersistence.openFile(loadFileContainer,
                new ProgramFileManagerConfiguration(LanguagePack.getTextResource().loadProgram()));
        sendProgramTransKeyPairMapRequest();
        mainCalibrationProvider.get().getProgramTransPanel().expandTree();
    }

    /**
     * Sends both sides of the pair (checksum, robot, place and joint vector) so the controller can
     * find the exact entry. The tree is not changed here; the caller's follow-up map request
     * rebuilds it.
     */
    void deleteKeyPair(ProgramTransOverviewKeyPairNode keypair) {
        ProgramTransOverviewPlaceNode place = (ProgramTransOverviewPlaceNode) keypair.getParent();
        ProgramTransOverviewRobotPairNode robot = (ProgramTransOverviewRobotPairNode) place.getParent();
        mainCalibrationProvider.get().getSocket().sendPacketProgramTrans_RemoveKeyPair(robot.getChecksum1(), robot.getRobotName1(),
                place.getRobotPlace1(), keypair.getQ1().getJoints(), robot.getChecksum2(),
                robot.getRobotName2(), place.getRobotPlace2(), keypair.getQ2().getJoints());
    }

    /**
     * Only the old robot side (checksum1, name1, place1) identifies the place to remove.
     */
    void deletePlace(ProgramTransOverviewPlaceNode place) {
        ProgramTransOverviewRobotPairNode robot = (ProgramTransOverviewRobotPairNode) place.getParent();
        mainCalibrationProvider.get().getSocket().sendPacketProgramTrans_RemoveRobotPlace(robot.getChecksum1(), robot.getRobotName1(), place.getRobotPlace1());
    }

    /**
     * A robot pair is removed by deleting each of its place children in turn, with one remove
     * packet per place. Children of any other type are reported on stderr and skipped.
     */
    void deleteRobot(ProgramTransOverviewRobotPairNode robot) {
        Enumeration<?> e = robot.children();
        while (e.hasMoreElements()) {
            Object tmp = e.nextElement();
            if (tmp instanceof ProgramTransOverviewPlaceNode) {
                deletePlace((ProgramTransOverviewPlaceNode) tmp);
            } else {
                System.err.println("deleteRobot - wrong type");
            }
        }
    }

    private void jButtonDeleteActionPerformed() {
        // Display confirm dialog
        ConfirmationDialogListener listener = new ConfirmationDialogListener() {
            @Override
            public void onOkClicked() {
                // The selection is read when OK is clicked, not when the delete button was
                // pressed, and a cleared selection aborts without sending anything.
                Object selected = jTree.getSelectionPath() == null ? null : jTree.getSelectionPath().getLastPathComponent();
                if (selected == null) {
                    return;
                }
                if (selected instanceof ProgramTransOverviewKeyPairNode) {
                    deleteKeyPair((ProgramTransOverviewKeyPairNode) selected);
                } else if (selected instanceof ProgramTransOverviewRobotPairNode) {
                    deleteRobot((ProgramTransOverviewRobotPairNode) selected);
                } else if (selected instanceof ProgramTransOverviewPlaceNode) {
                    deletePlace((ProgramTransOverviewPlaceNode) selected);
                }
                // Update the list of points
                sendProgramTransKeyPairMapRequest();
            }
        };
        dialogCreator.showConfirmationDialog(new ConfirmationMessage("Delete the Selected Key-waypoint?",
                "Deleting the key-waypoint removes it permanently.",
                "Delete Key-waypoint",
                "Cancel"), listener);
    }

    public Dimension getButtonDimension() {
        // Exposes the delete button's preferred size for sizing by other components.
        return jButtonDelete.getPreferredSize();
    }
    ////////////////////////////////////////// Event listeners //////////////////////////////////////////

    private void jTreeValueChanged() {
        updateInfo();
    }

    @Override
    public void treeWillExpand(TreeExpansionEvent tee) throws ExpandVetoException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void treeWillCollapse(TreeExpansionEvent tee) throws ExpandVetoException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void treeNodesChanged(TreeModelEvent tme) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void treeNodesInserted(TreeModelEvent tme) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void treeNodesRemoved(TreeModelEvent tme) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void treeStructureChanged(TreeModelEvent tme) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public String toString() {
        // Also serves as the tab name through getName.
        return "Settings and Overview";
    }

    /**
     * Sets folder icons on robot pair and place nodes and a waypoint icon on key-pair nodes. Other
     * nodes keep the default icon.
     */
    private static class OverviewRenderer extends DefaultTreeCellRenderer implements TreeCellRenderer {
        @Override
        public Component getTreeCellRendererComponent(JTree tree, Object value,
                                                      boolean selected, boolean expanded,
                                                      boolean leaf, int row, boolean hasFocus) {
            // Called first so the default text, colours and icon are set before the icon is
            // replaced below.
            super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
            if (value instanceof ProgramTransOverviewRobotPairNode ||
                    value instanceof ProgramTransOverviewPlaceNode) {
                setIcon(ViewImageResource.programFolder());
            } else if (value instanceof ProgramTransOverviewKeyPairNode) {
                //Key - Waypoint icon
                setIcon(ViewImageResource.programWaypoint());
            }
            // The renderer is itself the label drawn for each cell, so it returns itself after
            // setting that cell's state.
            return this;
        }
    }
}
