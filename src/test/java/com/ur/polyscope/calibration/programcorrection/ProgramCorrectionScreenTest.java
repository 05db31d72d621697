/*
 * Drives the program-correction screen opened from the menu. It covers showing and leaving the
 * correction model, loading programs through the host's file manager with the errors for those
 * that cannot be corrected, and editing a key-waypoint's tool position on the Change CTP card.
 * Programs are written by program(), which adds a fixed installation and one waypoint line per
 * argument, and loaded by load(), which presses Load Program and picks the file. Results are read
 * from the tree container, from Swing components found by first and all, and from the dialog lines
 * in HostFixture's log.
 */
package com.ur.polyscope.calibration.programcorrection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.google.inject.Injector;
import com.ur.lang.featuretoggle.FeatureToggle;
import com.ur.polyscope.calibration.BasicTreeNode;
import com.ur.polyscope.calibration.CalibrationTreeContainer;
import com.ur.polyscope.calibration.HostFixture;
import com.ur.polyscope.calibration.MainCalibration;
import com.ur.polyscope.calibration.MainCalibrationImpl;
import com.ur.polyscope.calibration.NewCalibration;
import com.ur.polyscope.calibration.NotAFixedWaypointNode;
import com.ur.polyscope.calibration.ProgramTransKeyPairNode;
import com.ur.polyscope.calibration.ProgramTransProgramContainerNode;
import com.ur.polyscope.calibration.ProgramTransSettingsAndOverviewNode;
import com.ur.polyscope.robot.configuration.kinematics.KinematicsCalibration;
import com.ur.polyscope.robot.configuration.robotidentification.RobotIdentification;
import com.ur.swing.CardPanel;
import com.ur.swing.flippable.FlipManager;
import com.ur.view.action.ShowProgramCorrectionScreenAction;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.Action;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import standin.FileManagerScreen;
import standin.ProgramFileFormat;

/** The program correction screen from the menu, Load Program, the Change CTP card. */
public class ProgramCorrectionScreenTest {
    /**
     * Feature toggle under which a program of this same robot loads. One test activates it and
     * tearDown deactivates it, so it does not carry into other tests.
     */
    private static final String BYPASS = "bypass-same-robot-check";
    /**
     * Kinematics lines without checksums. They are combined with or without CHECKSUMS to reach the
     * missing-checksum error.
     */
    private static final String KINEMATICS = "kinematics.a=0,-0.425,-0.3922,0,0,0\nkinematics.d=0.1625,0,0,0.1333,0.0997,0.0996\n"
            + "kinematics.alpha=1.5707963267948966,0,0,1.5707963267948966,-1.5707963267948966,0\nkinematics.deltaTheta=0,0,0,0,0,0\n";
    private static final String CHECKSUMS = "kinematics.checksums=301,302,303,304,305,306\n";
    /**
     * A robot block with a serial and full kinematics with checksums, used as another robot's
     * program.
     */
    private static final String OTHER_ROBOT = "serial=20205000007\n" + KINEMATICS + CHECKSUMS;
    private static final String Q1 = "0,-1.5708,1.5708,-1.5708,-1.5708,0";

    private Injector injector;

    @Before
    public void setUp() throws Exception {
        CalibrationTreeContainer.setInstance(null);
        injector = HostFixture.start();
        // Each test starts on the calibration screen, where the toggle button is.
        HostFixture.run(() -> FlipManager.getInstance().show((CardPanel) main(), null));
    }

    @After
    public void tearDown() {
        FeatureToggle.deactivateFeature(BYPASS);
        HostFixture.stop(injector);
    }

    @Test
    public void menuActionShowsTheCorrectionModelOnTheCalibrationScreenAndExitClosesIt() throws Exception {
        ShowProgramCorrectionScreenAction menu = injector.getInstance(ShowProgramCorrectionScreenAction.class);
        assertEquals("Program Correction", menu.getValue(Action.NAME));
        // The menu action stays disabled until the toggle turns program correction on.
        assertFalse(menu.isEnabled());
        HostFixture.press(main(), "<html>Program correction");
        assertTrue(menu.isEnabled());

        HostFixture.run(() -> menu.actionPerformed(null));
        assertCorrectionModelShown();
        // Opening selects the settings-and-overview node, labelled Correction model.
        Object selected = injector.getInstance(ProgramTransPanel.class).getTree().getSelectionPath().getLastPathComponent();
        assertTrue(selected instanceof ProgramTransSettingsAndOverviewNode);
        assertEquals("Correction model", selected.toString());
        assertTrue(injector.getInstance(ProgramTransSettingsAndOverviewTab.class).isEntered());
        // Showing the calibration screen again keeps the model shown rather than resetting it.
        HostFixture.run(() -> FlipManager.getInstance().show(main(), null)); // the menu's "Calibration"
        assertCorrectionModelShown();

        HostFixture.clearLog();
        // With the model shown, the menu action asks before leaving. Cancel keeps the model; Exit
        // clears the tree container and shows the new-calibration card.
        HostFixture.run(() -> menu.actionPerformed(null));
        assertTrue(HostFixture.log().contains("Exit Program Correction: Do you want to leave Program Correction?"));
        HostFixture.press(HostFixture.dialog("Exit Program Correction"), "Cancel");
        assertCorrectionModelShown();
        HostFixture.run(() -> menu.actionPerformed(null));
        HostFixture.press(HostFixture.dialog("Exit Program Correction"), "Exit");
        assertNull(CalibrationTreeContainer.getInstance());
        assertSame(main(), FlipManager.getInstance().getCurrentScreen());
        assertTrue(((CardPanel) injector.getInstance(NewCalibration.class)).isVisible());

        // After the exit, the menu action opens a fresh model.
        HostFixture.run(() -> menu.actionPerformed(null));
        assertCorrectionModelShown();
    }

    /** The calibration screen is current and shows the tree of the correction model. */
    private void assertCorrectionModelShown() {
        assertSame(main(), FlipManager.getInstance().getCurrentScreen());
        assertTrue(main().isEntered());
        assertTrue(CalibrationTreeContainer.getInstance().containAny(ProgramTransSettingsAndOverviewNode.class));
        ProgramTransPanel panel = injector.getInstance(ProgramTransPanel.class);
        // The panel must be visible, entered and inside the calibration screen.
        assertTrue(panel.isVisible() && panel.isEntered() && SwingUtilities.isDescendingFrom(panel, main()));
    }

    @Test
    public void loadProgramOfAnotherRobotTurnsItsWaypointsIntoNodesWithTheirReasons() throws Exception {
        openProgramCorrection();
        load(program("pick", OTHER_ROBOT, "wp1;fixed;pose;" + Q1, "wp2;fixed;joints;" + Q1, "wp3;relative;pose;" + Q1,
                "wp4;relative;joints;" + Q1));

        // A fixed pose waypoint becomes a key-waypoint. The fixed joints waypoint and both
        // relative ones become NotAFixedWaypointNode, each with its reason text.
        ProgramTransProgramContainerNode program = (ProgramTransProgramContainerNode) only(ProgramTransProgramContainerNode.class);
        assertTrue(program.getParent() instanceof ProgramTransSettingsAndOverviewNode);
        // The place name comes from the installation's name, cell.
        assertEquals("cell", program.getPlaceName());
        List<String> nodes = new ArrayList<>();
        for (Object node : Collections.list(program.children())) {
            nodes.add(node instanceof NotAFixedWaypointNode ? node + ": " + ((NotAFixedWaypointNode) node).getDisplayText()
                    : node instanceof ProgramTransKeyPairNode ? "key " + node : "other " + node);
        }
        assertEquals("[key wp1, wp2: Joint Angle Moves not supported, wp3: Not a fixed waypoint, wp4: Not a fixed waypoint]",
                nodes.toString());

        // Child 1 is wp2. Selecting it shows the not-a-waypoint card, whose first label gives the
        // reason.
        select((BasicTreeNode) program.getChildAt(1));
        assertEquals("Joint Angle Moves not supported", all(first(injector.getInstance(ProgramTransNodeTab.class),
                NotAWaypointCard.class), JLabel.class).get(0).getText());
    }

    @Test
    public void loadProgramGivesItsErrorForProgramsThatCannotBeCorrected() throws Exception {
        openProgramCorrection();
        KinematicsCalibration kinematics = injector.getInstance(KinematicsCalibration.class);
        String thisSerial = "serial=" + injector.getInstance(RobotIdentification.class).getSerialNumber().getSerialNumber() + "\n";
        String wp = "wp1;fixed;pose;" + Q1;
        // Built from this robot's serial and its own kinematics lines, so it counts as a program
        // of the same robot.
        File sameRobot = program("same", thisSerial + String.join("\n", ProgramFileFormat.kinematicsLines(kinematics)), wp);

        // Each refusal checks the logged error dialog and that no program node was added, so these
        // refusals must run before any successful load.
        refused(program("nokinematics", "serial=20205000007\n", wp), "Error: Missing kinematics information");
        refused(program("nochecksums", "serial=20205000007\n" + KINEMATICS, wp), "Error: Missing kinematics checksum");
        refused(program("broken", OTHER_ROBOT, "wp1;fixed"), "Error: Controller not connected.");
        refused(sameRobot, "Program Correction not Applicable: Program Correction is not applicable when using the same robot");

        // This robot's serial with other kinematics and checksums is accepted, giving one program
        // node.
        load(program("recalibrated", thisSerial + KINEMATICS + CHECKSUMS, wp));
        assertEquals(1, count(ProgramTransProgramContainerNode.class));
        // With the bypass active, the same-robot program loads too, giving a second node.
        FeatureToggle.activateFeature(BYPASS);
        load(sameRobot);
        assertEquals(2, count(ProgramTransProgramContainerNode.class));
    }

    @Test
    public void changeCtpSendsTheNewOffsetWithTheKeyPairAndRefusesNonNumbers() throws Exception {
        openProgramCorrection();
        load(program("pick", OTHER_ROBOT, "wp1;fixed;pose;" + Q1));
        ProgramTransKeyPairNode node = (ProgramTransKeyPairNode) only(ProgramTransKeyPairNode.class);
        // A stored pair for the node makes the Change CTP button appear once it comes back.
        injector.getInstance(ProgramTransPanel.class).addKeyPairOnServer(node, new double[] {0.1, -1.5, 1.5, -1.5, -1.5, 0.2});
        select(node);
        ProgramTransKeyPairCard keyCard = injector.getInstance(ProgramTransNodeTab.class).programTransKeyPairCard;
        assertTrue(HostFixture.waitFor(() -> HostFixture.button(keyCard, "Change CTP").isVisible()));

        HostFixture.press(keyCard, "Change CTP");
        ProgramTransCTPPositionCard card = first(injector.getInstance(ProgramTransNodeTab.class),
                ProgramTransCTPPositionCard.class);
        assertTrue(card.isEntered());
        List<JTextField> xyz = all(card, JTextField.class);
        // The fields start at the current tool position, 100.0 mm along z from the installation's
        // tcp.
        assertEquals("0.0 0.0 100.0", xyz.get(0).getText() + " " + xyz.get(1).getText() + " " + xyz.get(2).getText());
        enter(xyz.get(0), "10");
        enter(xyz.get(1), "20");
        enter(xyz.get(2), "30");
        assertNull(xyz.get(1).getToolTipText());
        enter(xyz.get(1), "20000"); // refused by the field's range: marked, not applied, not sent
        // The value is marked in the tooltip, and y stays 20, as the final [10.0, 20.0, 30.0]
        // shows.
        assertEquals("'20000' is not between -10000.0 and 10000.0", xyz.get(1).getToolTipText());

        HostFixture.clearLog();
        // A non-number opens an Invalid value dialog, and the field reverts to its last accepted
        // value, 10.0.
        enter(xyz.get(0), "abc");
        HostFixture.dialog("Invalid value");
        assertTrue(HostFixture.log().contains("Invalid value: 'abc' is not a number"));
        assertEquals("10.0", xyz.get(0).getText());

        // OK sends the offset with the key pair, and the key card's label ending in "] mm" shows
        // it once visible.
        HostFixture.press(card, "OK");
        JLabel ctp = all(keyCard, JLabel.class).stream().filter(label -> label.getText().endsWith("] mm")).findFirst().get();
        assertTrue(HostFixture.waitFor(ctp::isVisible));
        assertEquals("[10.0, 20.0, 30.0] mm", ctp.getText());
    }

    private MainCalibrationImpl main() {
        return (MainCalibrationImpl) injector.getInstance(MainCalibration.class);
    }

    /** Program correction enabled by the toggle, then the screen opened from the menu. */
    private void openProgramCorrection() throws Exception {
        HostFixture.press(main(), "<html>Program correction");
        // The socket connection is awaited so that the backend is up before the screen opens.
        assertTrue(HostFixture.waitFor(() -> main().getSocket().isConnected()));
        HostFixture.run(() -> injector.getInstance(ShowProgramCorrectionScreenAction.class).actionPerformed(null));
    }

    private static File program(String name, String robot, String... waypoints) throws Exception {
        // The same installation is written for every program, so all of them are placed in cell.
        HostFixture.program("loading/cell.installation", "name=cell\ntcp=0,0,0.1,0,0,0\n");
        // The robot block gets a newline of its own. Then comes one waypoint= line per argument,
        // for example waypoint=wp1;fixed;pose;0,-1.5708,1.5708,-1.5708,-1.5708,0.
        StringBuilder text = new StringBuilder("name=" + name + "\ninstallation=cell.installation\n" + robot + "\n");
        for (String waypoint : waypoints) {
            text.append("waypoint=").append(waypoint).append('\n');
        }
        return HostFixture.program("loading/" + name + ".urp", text.toString());
    }

    /** "Load Program" on the settings-and-overview card, the file chosen in the host's file manager. */
    private void load(File program) throws Exception {
        HostFixture.press(injector.getInstance(ProgramTransSettingsAndOverviewTab.class), "Load Program");
        // The press must flip to the host's file manager, and choosing the file must bring back
        // the calibration screen.
        FileManagerScreen fileManager = (FileManagerScreen) FlipManager.getInstance().getCurrentScreen();
        HostFixture.run(() -> fileManager.choose(program));
        assertSame(main(), FlipManager.getInstance().getCurrentScreen());
    }

    private void refused(File program, String dialog) throws Exception {
        // The log is cleared so that the dialog check sees only this load.
        HostFixture.clearLog();
        load(program);
        assertTrue(dialog, HostFixture.log().contains("Dialog error: " + dialog));
        assertEquals(0, count(ProgramTransProgramContainerNode.class));
    }

    private static int count(Class<?> type) {
        // Needs the tree container, which exists once the screen has been opened.
        return CalibrationTreeContainer.getInstance().getAllInstanceOf(type).size();
    }

    private static Object only(Class<?> type) {
        assertEquals(1, count(type));
        return CalibrationTreeContainer.getInstance().getAllInstanceOf(type).get(0);
    }

    private void select(BasicTreeNode node) throws Exception {
        HostFixture.run(() -> injector.getInstance(ProgramTransPanel.class).getTree().setSelectionPath(new TreePath(node.getPath())));
    }

    private static void enter(JTextField field, String text) throws Exception {
        HostFixture.run(() -> {
            field.setText(text);
            // After setText replaces the text, postActionEvent fires the field's action listeners
            // as Enter would.
            field.postActionEvent();
        });
    }

    /** The first component of that type inside the container (depth first). */
    private static <T> T first(Container container, Class<T> type) {
        for (Component component : container.getComponents()) {
            // A matching component is returned without searching inside it; otherwise containers
            // are searched depth first.
            T found = type.isInstance(component) ? type.cast(component)
                    : component instanceof Container ? first((Container) component, type) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** All components of that type inside the container, in order. */
    private static <T> List<T> all(Container container, Class<T> type) {
        List<T> found = new ArrayList<>();
        collect(container, type, found);
        return found;
    }

    private static <T> void collect(Container container, Class<T> type, List<T> found) {
        for (Component component : container.getComponents()) {
            // Unlike first, a match is also searched inside, so nested matches follow their parent
            // in the list.
            if (type.isInstance(component)) {
                found.add(type.cast(component));
            }
            if (component instanceof Container) {
                collect((Container) component, type, found);
            }
        }
    }
}
