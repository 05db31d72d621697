/*
 * Drives the program-correction screen of a started host through its Swing components. It checks
 * the key-waypoint card, the overview of stored key pairs, and how pairs survive a restart of the
 * host. Each test starts the host with startProgram, which turns program correction on and waits
 * for the backend socket; most tests then open the screen and load a program of another robot with
 * load. Key pairs reach the backend by teaching on the card, by addKeyPairOnServer or by raw
 * socket packets. They come back asynchronously, so assertions on them poll through eventually or
 * HostFixture.waitFor. A restart is simulated by stopping the injector and calling startProgram
 * again while the stored key-pair file is kept.
 */
package com.ur.polyscope.calibration.programcorrection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.inject.Injector;
import com.ur.disk.Directories;
import com.ur.monitor.model.JointPositionVector;
import com.ur.move.MoveTab;
import com.ur.move.automove.AutoMoveTab;
import com.ur.polyscope.calibration.BasicTreeNode;
import com.ur.polyscope.calibration.CalibrationTreeContainer;
import com.ur.polyscope.calibration.HostFixture;
import com.ur.polyscope.calibration.MainCalibration;
import com.ur.polyscope.calibration.MainCalibrationImpl;
import com.ur.polyscope.calibration.ProgramTransKeyPairNode;
import com.ur.polyscope.calibration.communication.CalibrationClientSocket;
import com.ur.polyscope.calibration.communication.ICalibProgramTransKeyMapReceived;
import com.ur.polyscope.robot.configuration.kinematics.KinematicsCalibration;
import com.ur.polyscope.robot.configuration.robotidentification.RobotIdentification;
import com.ur.swing.CardPanel;
import com.ur.swing.flippable.FlipManager;
import com.ur.view.action.ShowProgramCorrectionScreenAction;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPInputStream;

import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.TreePath;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import standin.FileManagerScreen;

/** The key-waypoint card, the overview of saved key-waypoints and the backend keeping key pairs over a restart. */
public class KeyWaypointsTest {
    /**
     * Joint targets in radians built from degrees. The card shows them back in degrees, so Q1
     * appears as 0.00, -90.00, 90.00, -90.00, -90.00, 0.00.
     */
    private static final double[] Q1 = radians(0, -90, 90, -90, -90, 0);
    private static final double[] Q2 = radians(10, -80, 90, -90, -90, 20);
    /**
     * File the stored key pairs end up in. Deleting it before and after each test keeps one test's
     * pairs out of the next, and the restart test reads it to know the exit has saved them.
     */
    private static final File DATA = new File(System.getProperty("user.home"), ".urcontrol/programCorrection.txt");

    private Injector injector;

    @Before
    public void setUp() throws Exception {
        DATA.delete();
        startProgram();
    }

    @After
    public void tearDown() {
        HostFixture.stop(injector);
        DATA.delete();
    }

    @Test
    public void keyWaypointCardTeachesMovesAndResets() throws Exception {
        openProgramCorrection();
        ProgramTransKeyPairNode node = loadProgram();
        JTree tree = injector.getInstance(ProgramTransPanel.class).getTree();
        ProgramTransKeyPairCard card = injector.getInstance(ProgramTransNodeTab.class).programTransKeyPairCard;
        // Selecting the node's path on the Swing thread is what shows the key-waypoint card for
        // that node.
        HostFixture.run(() -> tree.setSelectionPath(new TreePath(node.getPath())));

        // Before any teaching, the card shows only the original joints, the move button is hidden,
        // and the tree draws the node in italics. In these tests italics mark a key-waypoint with
        // no stored pair.
        assertTrue(texts(card).toString(), shows(card, "0.00, -90.00, 90.00, -90.00, -90.00, 0.00]"));
        assertFalse(HostFixture.button(card, "Move robot here").isVisible());
        assertTrue(italic(tree, node));

        HostFixture.press(card, "Change this waypoint");
        // Cancelling the move screen must leave the backend without a pair. The check waits for a
        // fresh key map, so a pair arriving late would still be seen.
        HostFixture.run(((MoveTab) FlipManager.getInstance().getCurrentScreen())::cancel);
        assertFalse("cancelled teaching stores no key pair", reteachedAfterNextKeyMap(Q1));

        teach(card, Q2);

        // The taught pair comes back asynchronously, and the move button appears only once it has.
        assertTrue(HostFixture.waitFor(() -> HostFixture.button(card, "Move robot here").isVisible()));
        assertTrue(texts(card).toString(), shows(card, "10.00, -80.00, 90.00, -90.00, -90.00, 20.00]"));
        // The tool position matches the installation's tcp of 0.1 along z, written in millimetres.
        assertTrue(texts(card).toString(), shows(card, "[0.0, 0.0, 100.0] mm"));
        assertTrue(eventually(() -> !italic(tree, node)));

        // Each move button opens the host's auto-move screen. autoMoveTarget reads the target and
        // cancels, so the card must show its button again before the next press.
        assertEquals(new JointPositionVector(Q1), autoMoveTarget(card, "Move to old position"));
        assertTrue(HostFixture.waitFor(() -> HostFixture.button(card, "Move robot here").isVisible()));
        assertEquals(new JointPositionVector(Q2), autoMoveTarget(card, "Move robot here"));
        assertTrue(HostFixture.waitFor(() -> HostFixture.button(card, "Move robot here").isVisible()));

        // Reset drops the pair, so the node turns italic again and the move button hides.
        HostFixture.press(card, "Reset");
        assertTrue(eventually(() -> italic(tree, node)));
        assertFalse(HostFixture.button(card, "Move robot here").isVisible());
    }

    @Test
    public void overviewShowsSavedKeyWaypointsAndDeletesThem() throws Exception {
        // Four pairs are sent straight over the socket, all mapped onto this robot with its own
        // checksum. Two come from one robot and installation; the other two come from a second
        // robot and are split over two installations.
        CalibrationClientSocket socket = main().getSocket();
        int thisChecksum = injector.getInstance(KinematicsCalibration.class).getMergedChecksumIfValid();
        RobotIdentification thisRobot = injector.getInstance(RobotIdentification.class);
        double[] q3 = radians(1, 2, 3, 4, 5, 6);
        double[] q4 = radians(6, 5, 4, 3, 2, 1);
        socket.sendPacketProgramTrans_AddKeyPair(0x123, new RobotIdentification("20205000002"), "cell", Q1,
                thisChecksum, thisRobot, "cell", Q2, "pick, wp1", new double[] {0.001, 0.002, 0.003, 0, 0, 0});
        socket.sendPacketProgramTrans_AddKeyPair(0x123, new RobotIdentification("20205000002"), "cell", Q2,
                thisChecksum, thisRobot, "cell", Q1, "pick, wp2", new double[6]);
        socket.sendPacketProgramTrans_AddKeyPair(0x456, new RobotIdentification("20205000003"), "line", q3,
                thisChecksum, thisRobot, "line", Q2, "place, wp1", new double[6]);
        socket.sendPacketProgramTrans_AddKeyPair(0x456, new RobotIdentification("20205000003"), "line2", q4,
                thisChecksum, thisRobot, "line2", Q2, "place, wp2", new double[6]);
        ProgramTransPanel panel = injector.getInstance(ProgramTransPanel.class);
        // The last packet's joints count as reteached only once that packet is handled, so all
        // four pairs are stored before the overview opens.
        assertTrue(HostFixture.waitFor(() -> panel.isReteached(new JointPositionVector(q4))));

        ProgramTransSettingsAndOverviewTab overview = injector.getInstance(ProgramTransSettingsAndOverviewTab.class);
        JTree tree = find(overview, JTree.class);
        AtomicInteger keyMaps = new AtomicInteger();
        // Each key map sets a new tree model, so counting model changes counts key maps. The
        // listener is added before the screen opens, so the first key map makes the count 1.
        tree.addPropertyChangeListener(JTree.TREE_MODEL_PROPERTY, e -> keyMaps.incrementAndGet());
        openProgramCorrection();
        assertTrue(HostFixture.waitFor(() -> keyMaps.get() == 1));
        assertEquals("[SN: 20205000002 robot to this robot, Installation: cell, pick, wp1, pick, wp2, "
                + "SN: 20205000003 robot to this robot, Installation: line, place, wp1, Installation: line2, place, wp2]",
                rows(tree).toString());
        // With nothing selected, Delete is disabled.
        assertFalse(HostFixture.button(overview, "Delete").isEnabled());

        // Row 1 is the installation node. It shows both serial numbers and the 0x123 value from
        // the packets, but no tool position.
        HostFixture.run(() -> tree.setSelectionRow(1));
        assertTrue(texts(overview).containsAll(List.of("20205000002", "0x123", thisRobot.getSerialNumber().getSerialNumber())));
        assertFalse(texts(overview).contains("Corresponding Tool Position:"));
        // Row 2 is the first key-waypoint. Its offset of 0.001, 0.002, 0.003 shows as [1.0, 2.0,
        // 3.0] mm, and the checksum appears in hex.
        HostFixture.run(() -> tree.setSelectionRow(2));
        List<String> texts = texts(overview);
        assertTrue(texts.toString(), texts.containsAll(List.of("20205000002", "0x123", thisRobot.getSerialNumber().getSerialNumber(),
                String.format("0x%x", thisChecksum), "Corresponding Tool Position:", "[1.0, 2.0, 3.0] mm")));
        HostFixture.press(overview, "Delete");
        // Cancel keeps the pair, so the delete that follows still finds pick, wp1 in row 2.
        HostFixture.press(HostFixture.dialog("Delete the Selected Key-waypoint?"), "Cancel");
        // One key-waypoint removed plus one key map for the card gives 2.
        delete(overview, tree, 2, 2, keyMaps);
        assertEquals("[SN: 20205000002 robot to this robot, Installation: cell, pick, wp2, SN: 20205000003 robot to this robot, "
                + "Installation: line, place, wp1, Installation: line2, place, wp2]", rows(tree).toString());

        // Row 1 is now the cell installation with one pair left, so 1 + 1 = 2 key maps. Its
        // removal also drops the first robot's row.
        delete(overview, tree, 1, 2, keyMaps);
        assertEquals("[SN: 20205000003 robot to this robot, Installation: line, place, wp1, Installation: line2, place, wp2]",
                rows(tree).toString());
        // Row 0 is the second robot with two pairs, so 2 + 1 = 3 key maps, after which the tree is
        // empty.
        delete(overview, tree, 0, 3, keyMaps);
        assertEquals(List.of(), rows(tree));
    }

    /** Deletes the node in that row after confirmation; the key map comes back after each removal and once for the card. */
    private static void delete(Container overview, JTree tree, int row, int keyMapsBack, AtomicInteger keyMaps) throws Exception {
        HostFixture.run(() -> tree.setSelectionRow(row));
        // The count is read after selecting and before Delete, so only key maps caused by this
        // removal are awaited; the >= lets extra ones pass.
        int before = keyMaps.get();
        HostFixture.press(overview, "Delete");
        HostFixture.press(HostFixture.dialog("Delete the Selected Key-waypoint?"), "Delete Key-waypoint");
        assertTrue(HostFixture.waitFor(() -> keyMaps.get() >= before + keyMapsBack));
    }

    @Test
    public void keyPairTaughtOnTheCardIsInTheOverviewAfterARestart() throws Exception {
        openProgramCorrection();
        ProgramTransKeyPairNode node = loadProgram();
        ProgramTransKeyPairCard card = injector.getInstance(ProgramTransNodeTab.class).programTransKeyPairCard;
        HostFixture.run(() -> injector.getInstance(ProgramTransPanel.class).getTree().setSelectionPath(new TreePath(node.getPath())));
        teach(card, Q2);
        assertTrue(HostFixture.waitFor(() -> HostFixture.button(card, "Move robot here").isVisible()));
        // A second menu action on the open screen asks to exit. After Exit, DATA is polled until
        // it holds the taught waypoint.
        HostFixture.run(() -> injector.getInstance(ShowProgramCorrectionScreenAction.class).actionPerformed(null));
        HostFixture.press(HostFixture.dialog("Exit Program Correction"), "Exit");
        assertTrue(eventually(() -> DATA.isFile() && Files.readString(DATA.toPath()).contains("pick, wp1")));

        // DATA is kept here, so after the restart the overview can only list the pair from what
        // was saved.
        HostFixture.stop(injector);
        startProgram();
        openProgramCorrection();

        JTree tree = find(injector.getInstance(ProgramTransSettingsAndOverviewTab.class), JTree.class);
        assertTrue(eventually(() -> rows(tree).contains("pick, wp1")));
        assertEquals("[SN: 20205000002 robot to this robot, Installation: cell, pick, wp1]", rows(tree).toString());
    }

    @Test
    public void modelWithALoadedProgramIsSavedAndItsKeyWaypointsWorkWhenLoadedAgain() throws Exception {
        double[] q3 = radians(20, -70, 80, -90, -90, 0);
        double[] q4 = radians(-20, -100, 100, -90, -90, 0);
        openProgramCorrection();
        // wp2 is relative, so the load yields key-waypoints wp1, wp3 and wp4 in that order, and
        // nodes.get(1) is wp3.
        List<ProgramTransKeyPairNode> nodes = load("wp1;fixed;pose;" + join(Q1), "wp2;relative;pose;" + join(Q2),
                "wp3;fixed;pose;" + join(q3), "wp4;fixed;pose;" + join(q4));
        // Pairs are stored for wp1 and wp3 only, leaving wp4 without one.
        injector.getInstance(ProgramTransPanel.class).addKeyPairOnServer(nodes.get(0), Q2);
        injector.getInstance(ProgramTransPanel.class).addKeyPairOnServer(nodes.get(1), q4);
        File calib = new File(Directories.programs(), "keywaypoints/model.calib");
        calib.delete();
        HostFixture.run(main()::saveCalibration); // the save icon
        // The name is chosen without an extension, and the saved file appears as model.calib,
        // which the read below opens.
        choose(new File(calib.getParentFile(), "model"));
        // The saved model is gzip-compressed text ending with the closing element of the
        // calibration tree container.
        try (GZIPInputStream in = new GZIPInputStream(new FileInputStream(calib))) {
            assertTrue(new String(in.readAllBytes()).endsWith("</gui.program.calibration.CalibrationTreeContainer>"));
        }

        // After the restart, the model is loaded from the file, and its key-waypoints must match
        // up again with the pairs stored for them before.
        HostFixture.stop(injector);
        startProgram();
        openProgramCorrection();
        HostFixture.run(main()::loadCalibration); // the load icon
        choose(calib);
        List<BasicTreeNode> loaded = CalibrationTreeContainer.getInstance().getAllInstanceOf(ProgramTransKeyPairNode.class);
        assertEquals("[wp1, wp3, wp4]", loaded.toString());
        assertEquals("P:pick", loaded.get(0).getParent().toString());
        JTree tree = injector.getInstance(ProgramTransPanel.class).getTree();
        // wp1 and wp3 lose their italics once their pairs are matched, and wp4 stays italic until
        // it is taught below.
        assertTrue(eventually(() -> !italic(tree, loaded.get(0)) && !italic(tree, loaded.get(1))));
        assertTrue(italic(tree, loaded.get(2)));

        ProgramTransKeyPairCard card = injector.getInstance(ProgramTransNodeTab.class).programTransKeyPairCard;
        HostFixture.run(() -> tree.setSelectionPath(new TreePath(loaded.get(0).getPath())));
        // wp1 shows both its original Q1 and the Q2 stored for it.
        assertTrue(eventually(() -> shows(card, "0.00, -90.00, 90.00, -90.00, -90.00, 0.00]")
                && shows(card, "10.00, -80.00, 90.00, -90.00, -90.00, 20.00]")));
        HostFixture.run(() -> tree.setSelectionPath(new TreePath(loaded.get(2).getPath())));
        teach(card, Q2);
        assertTrue(eventually(() -> !italic(tree, loaded.get(2))));
    }

    /** The file chosen in the host's file manager, which then goes back to the calibration screen. */
    private void choose(File file) throws Exception {
        // The file manager must be the current screen when this runs, and choosing must bring the
        // calibration screen back.
        FileManagerScreen fileManager = (FileManagerScreen) FlipManager.getInstance().getCurrentScreen();
        HostFixture.run(() -> fileManager.choose(file));
        assertSame(main(), FlipManager.getInstance().getCurrentScreen());
    }

    /** "Change this waypoint", then the robot jogged to these joints and OK in the host's move screen. */
    private static void teach(ProgramTransKeyPairCard card, double[] joints) throws Exception {
        HostFixture.press(card, "Change this waypoint");
        // The move screen must be current right after the press. Jog and OK run together on the
        // Swing thread.
        MoveTab moveTab = (MoveTab) FlipManager.getInstance().getCurrentScreen();
        HostFixture.run(() -> {
            moveTab.jog(new JointPositionVector(joints));
            moveTab.ok();
        });
    }

    /** Whether q1 counts as reteached once the backend answered a key-map request sent after everything before. */
    private boolean reteachedAfterNextKeyMap(double[] q1) throws Exception {
        ProgramTransPanel panel = injector.getInstance(ProgramTransPanel.class);
        // The latch counts down on the first key map after the listener is added, and the wait
        // gives up after 10 seconds.
        CountDownLatch answered = new CountDownLatch(1);
        ICalibProgramTransKeyMapReceived listener = root -> answered.countDown();
        panel.addKeyMapReceivedListener(listener);
        main().getSocket().sendPacketProgramTrans_KeyPairMapRequest(
                injector.getInstance(KinematicsCalibration.class).getMergedChecksumIfValid(), injector.getInstance(RobotIdentification.class));
        assertTrue(answered.await(10, TimeUnit.SECONDS));
        // Removed so that the listener does not stay registered on the panel for the rest of the
        // test.
        HostFixture.run(() -> panel.removedKeyMapReceivedListener(listener));
        return panel.isReteached(new JointPositionVector(q1));
    }

    /** The program as the host starts it, with program correction enabled by the toggle on the calibration screen. */
    private void startProgram() throws Exception {
        // The tree container is a singleton. Clearing it keeps a model from an earlier host out of
        // the new one, which the restart tests rely on.
        CalibrationTreeContainer.setInstance(null);
        injector = HostFixture.start();
        HostFixture.run(() -> FlipManager.getInstance().show((CardPanel) main(), null));
        // The toggle's label is HTML, so the button is found by its text including the tag.
        HostFixture.press(main(), "<html>Program correction");
        assertTrue(HostFixture.waitFor(() -> main().getSocket().isConnected()));
    }

    private MainCalibrationImpl main() {
        return (MainCalibrationImpl) injector.getInstance(MainCalibration.class);
    }

    private void openProgramCorrection() throws Exception {
        // Runs the menu action with a null event on the Swing thread, as a menu press would.
        HostFixture.run(() -> injector.getInstance(ShowProgramCorrectionScreenAction.class).actionPerformed(null));
        assertSame(main(), FlipManager.getInstance().getCurrentScreen());
    }

    /** A program of another robot, loaded with "Load Program"; returns its key-waypoint. */
    private ProgramTransKeyPairNode loadProgram() throws Exception {
        List<ProgramTransKeyPairNode> nodes = load("wp1;fixed;pose;" + join(Q1), "wp2;relative;pose;" + join(Q2));
        // Only wp1 is fixed, so exactly one key-waypoint is expected.
        assertEquals(1, nodes.size());
        return nodes.get(0);
    }

    /** A program of another robot with these waypoints, loaded with "Load Program"; returns its key-waypoints. */
    @SuppressWarnings("unchecked")
    private List<ProgramTransKeyPairNode> load(String... waypoints) throws Exception {
        // The installation's tcp sits 0.1 along z, the source of the 100.0 mm tool position shown
        // on the card.
        HostFixture.program("keywaypoints/cell.installation", "name=cell\ntcp=0,0,0.1,0,0,0\n");
        // The program names another robot by serial and carries full kinematics with checksums,
        // which loading requires.
        File program = HostFixture.program("keywaypoints/pick.urp", "name=pick\ninstallation=cell.installation\n"
                + "serial=20205000002\nkinematics.a=0,-0.425,-0.3922,0,0,0\nkinematics.d=0.1625,0,0,0.1333,0.0997,0.0996\n"
                + "kinematics.alpha=1.5707963267948966,0,0,1.5707963267948966,-1.5707963267948966,0\n"
                + "kinematics.deltaTheta=0,0,0,0,0,0\nkinematics.checksums=201,202,203,204,205,206\n"
                + "waypoint=" + String.join("\nwaypoint=", waypoints) + "\n");
        HostFixture.press(injector.getInstance(ProgramTransSettingsAndOverviewTab.class), "Load Program");
        choose(program);
        // The call asks for instances of ProgramTransKeyPairNode, and the double cast through
        // List<?> retypes the returned list to that class.
        return (List<ProgramTransKeyPairNode>) (List<?>) CalibrationTreeContainer.getInstance().getAllInstanceOf(ProgramTransKeyPairNode.class);
    }

    private static boolean eventually(Callable<Boolean> condition) {
        // Lets conditions that throw checked exceptions, such as a file read or a Swing-thread
        // helper, be polled by HostFixture.waitFor. Any such exception surfaces as
        // IllegalStateException.
        return HostFixture.waitFor(() -> {
            try {
                return condition.call();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }

    private static JointPositionVector autoMoveTarget(Container card, String button) throws Exception {
        HostFixture.press(card, button);
        AutoMoveTab autoMove = (AutoMoveTab) FlipManager.getInstance().getCurrentScreen();
        JointPositionVector target = autoMove.getTarget();
        HostFixture.run(autoMove::cancel);
        return target;
    }

    private static boolean italic(JTree tree, Object node) throws Exception {
        // Renders the node on the Swing thread as an unselected, collapsed, unfocused leaf in row
        // 0. The font then reflects the node itself rather than selection or focus.
        return HostFixture.get(() -> tree.getCellRenderer()
                .getTreeCellRendererComponent(tree, node, false, false, true, 0, false).getFont().isItalic());
    }

    private static boolean shows(Container container, String text) throws Exception {
        // Labels with null text are skipped; any label containing the text counts as a match.
        return texts(container).stream().anyMatch(shown -> shown != null && shown.contains(text));
    }

    /** The texts of the shown labels in the container. */
    private static List<String> texts(Container container) throws Exception {
        List<String> texts = new ArrayList<>();
        HostFixture.run(() -> collect(container, texts));
        return texts;
    }

    private static void collect(Container container, List<String> texts) {
        for (Component component : container.getComponents()) {
            // Only the label's own visibility is checked. Other containers are walked even when
            // hidden.
            if (component instanceof JLabel && component.isVisible()) {
                texts.add(((JLabel) component).getText());
            } else if (component instanceof Container) {
                collect((Container) component, texts);
            }
        }
    }

    /** The shown rows of the tree, read on the Swing thread. */
    private static List<String> rows(JTree tree) throws Exception {
        List<String> rows = new ArrayList<>();
        HostFixture.run(() -> {
            // getRowCount counts only rows currently shown, so children of collapsed nodes are not
            // listed.
            for (int row = 0; row < tree.getRowCount(); row++) {
                rows.add(tree.getPathForRow(row).getLastPathComponent().toString());
            }
        });
        return rows;
    }

    private static <T> T find(Container container, Class<T> type) {
        for (Component component : container.getComponents()) {
            // Searches depth first: a matching component is returned before its children are
            // searched, and null means there is no match anywhere.
            if (type.isInstance(component)) {
                return type.cast(component);
            }
            if (component instanceof Container) {
                T inner = find((Container) component, type);
                if (inner != null) {
                    return inner;
                }
            }
        }
        return null;
    }

    private static double[] radians(double... degrees) {
        double[] radians = new double[degrees.length];
        for (int i = 0; i < degrees.length; i++) {
            // For example, 90 degrees becomes 1.5707963267948966.
            radians[i] = Math.toRadians(degrees[i]);
        }
        return radians;
    }

    private static String join(double[] values) {
        StringBuilder text = new StringBuilder();
        for (double value : values) {
            // Values are joined by commas via Double.toString, so radians(0, -90) gives
            // 0.0,-1.5707963267948966.
            text.append(text.length() > 0 ? "," : "").append(value);
        }
        return text.toString();
    }
}
