/*
 * Drives the program correction panel's save and load icons end to end. Each test starts the
 * module, switches program correction on, shows the correction screen, clicks an icon and picks a
 * file in the file manager screen the click flips to. The state the tests share is the static
 * CalibrationTreeContainer instance: setUp clears it, a successful load replaces it, and the
 * panel's tree model is compared against it. The log is cleared after setup, so the log assertions
 * see only what the test itself caused.
 */
package com.ur.polyscope.calibration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.google.inject.Injector;
import com.ur.disk.Directories;
import com.ur.polyscope.calibration.programcorrection.ProgramTransPanel;
import com.ur.swing.flippable.FlipManager;
import com.ur.view.action.ShowProgramCorrectionScreenAction;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileInputStream;
import java.util.Collections;
import java.util.zip.GZIPInputStream;

import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import standin.FileManagerScreen;

/**
 * The save and load icons of the program correction screen write and read .calib files. The menu's "Program
 * Correction" shows the correction model on the calibration screen, whose enter is where the file chosen in the host's
 * file manager is saved or loaded. A model holding a loaded program: KeyWaypointsTest.
 */
public class CalibrationFileTest {
    /**
     * Created fresh for each test by HostFixture.start and handed back to HostFixture.stop, which
     * uses it to reach the calibration main and quit its backend.
     */
    private Injector injector;
    private ProgramTransPanel panel;

    @Before
    public void setUp() throws Exception {
        injector = HostFixture.start();
        // Cleared before the screen is built, so no tree from an earlier test in the same JVM
        // carries over.
        CalibrationTreeContainer.setInstance(null);
        MainCalibrationImpl main = (MainCalibrationImpl) injector.getInstance(MainCalibration.class);
        // Waits until the socket is connected, so the correction screen below is shown with
        // program correction already on.
        ProgramCorrectionServiceTest.enableProgramCorrection(main);
        // The action runs on the Swing thread through invokeAndWait, so the screen exists before
        // the panel is looked up.
        HostFixture.run(() -> injector.getInstance(ShowProgramCorrectionScreenAction.class).actionPerformed(null));
        panel = injector.getInstance(ProgramTransPanel.class);
        HostFixture.clearLog();
    }

    @After
    public void tearDown() {
        HostFixture.stop(injector);
    }

    @Test
    public void saveIconWritesTheTreeAndLoadIconReadsItBack() throws Exception {
        File calib = new File(Directories.programs(), "job11.calib");
        // Deleted first, so the isFile check below proves that this run wrote the file.
        calib.delete();
        String tree = tree();

        click("saveIcon", MouseEvent.MOUSE_CLICKED);
        // Chosen without the .calib suffix; the isFile check on job11.calib expects save to add
        // it.
        choose(new File(Directories.programs(), "job11"));

        assertTrue(HostFixture.log(), calib.isFile());
        try (GZIPInputStream in = new GZIPInputStream(new FileInputStream(calib))) {
            // The saved file is gzip compressed, and its text starts with the container's root
            // element.
            assertTrue(new String(in.readAllBytes()).startsWith("<gui.program.calibration.CalibrationTreeContainer>"));
        }
        // Kept so the test can show below that loading builds a new container and does not reuse
        // this one.
        CalibrationTreeContainer saved = CalibrationTreeContainer.getInstance();

        // The load icon is triggered with a press event, while the save icon above is triggered
        // with a click event.
        click("loadIcon", MouseEvent.MOUSE_PRESSED);
        choose(calib);

        // A load replaces the static instance, names it after the file without its suffix, and
        // rebuilds the same tree text. It also puts the new model into the panel's tree.
        assertNotSame(saved, CalibrationTreeContainer.getInstance());
        assertEquals("job11", CalibrationTreeContainer.getInstance().getName());
        assertEquals(tree, tree());
        assertSame(CalibrationTreeContainer.getInstance().getTreeModel(), panel.getTree().getModel());
    }

    @Test
    public void fileThatIsNotACalibrationGivesErrorLoadingDialog() throws Exception {
        // Plain text under a .calib name, so the file exists but cannot be read as a calibration.
        File broken = HostFixture.program("broken11.calib", "not a calibration");
        CalibrationTreeContainer before = CalibrationTreeContainer.getInstance();

        click("loadIcon", MouseEvent.MOUSE_PRESSED);
        choose(broken);

        // Waits up to ten seconds for the dialog, and throws an AssertionError if none is shown.
        HostFixture.dialog("Error loading");
        assertTrue(HostFixture.log(), HostFixture.log().contains("The calibration file broken11.calib could not be loaded."));
        // After a failed load, the container that was there before stays in place.
        assertEquals(before, CalibrationTreeContainer.getInstance());
    }

    /** The file chosen in the host's file manager, which then goes back to the calibration screen. */
    private static void choose(File file) throws Exception {
        // The icon click has already flipped to the file manager, so the current screen is cast
        // directly. The assertion then checks that choosing a file flips back to the calibration
        // screen.
        FileManagerScreen fileManager = (FileManagerScreen) FlipManager.getInstance().getCurrentScreen();
        HostFixture.run(() -> fileManager.choose(file));
        assertTrue(FlipManager.getInstance().getCurrentScreen() instanceof MainCalibrationImpl);
    }

    private void click(String iconName, int id) throws Exception {
        Component icon = find(panel, iconName);
        // A synthetic event at (5,5) with one click and no modifiers, dispatched on the Swing
        // thread straight to the icon.
        HostFixture.run(() -> icon.dispatchEvent(new MouseEvent(icon, id, System.currentTimeMillis(), 0, 5, 5, 1, false)));
    }

    /**
     * Depth-first search by component name that tests each component before its children. Returns
     * the first match, or null if no component has the name, which makes the later dispatch fail.
     */
    private static Component find(Container container, String name) {
        for (Component component : container.getComponents()) {
            Component found = name.equals(component.getName()) ? component
                    : component instanceof Container ? find((Container) component, name) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The calibration tree as its nodes' classes and texts, depth first. */
    private static String tree() {
        StringBuilder text = new StringBuilder();
        // Starts from the first ProgramTransSettingsAndOverviewNode, so only that subtree is
        // compared; get(0) throws if the tree has none.
        DefaultMutableTreeNode root = CalibrationTreeContainer.getInstance().getAllInstanceOf(ProgramTransSettingsAndOverviewNode.class).get(0);
        for (Object node : Collections.list(root.preorderEnumeration())) {
            // One line per node: tree depth, the class's simple name and its toString. The
            // starting node's line begins with 0.
            text.append(((DefaultMutableTreeNode) node).getLevel()).append(' ').append(node.getClass().getSimpleName())
                    .append(' ').append(node).append('\n');
        }
        return text.toString();
    }
}
