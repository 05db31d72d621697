/*
 * Exercises the dual robot calibration screens end to end by pressing Swing buttons on the
 * injected DualRobotCalibMain and by reading DualRobotCalibState.getLastState(). Some tests talk
 * to whatever backend the module starts. Others first bind ScriptedBackend to the backend port; it
 * records the command types the module sends and pushes state and result packets, which advanceTo
 * uses with TO_STEP to move the automatic routine one step at a time. await polls a condition and
 * then flushes the Swing queue before a test asserts. The static subscribers and last state of
 * DualRobotCalibState are reset before and after each test, so one injector cannot leak into the
 * next.
 */
package com.ur.polyscope.calibration.dualrobot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import com.google.inject.Injector;
import com.ur.monitor.model.JointPositionVector;
import com.ur.move.automove.AutoMoveTab;
import com.ur.polyscope.calibration.HostFixture;
import com.ur.polyscope.calibration.MainCalibration;
import com.ur.polyscope.calibration.MainCalibrationImpl;
import com.ur.polyscope.calibration.NewCalibration;
import com.ur.polyscope.calibration.communication.DualRobotCalibState;
import com.ur.swing.CardPanel;
import com.ur.swing.flippable.FlipManager;
import com.ur.util.Waiting;
import com.ur.view.Settings;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Dual robot calibration with the backend stand-in; its rules with a scripted loopback backend. */
public class DualRobotCalibrationTest {
    /**
     * Title colors of the result panels: dark green marks a passed result and dark red a failed
     * one, as compared by color().
     */
    private static final Color PASSED = Color.GREEN.darker().darker();
    private static final Color FAILED = Color.RED.darker().darker();

    private Injector injector;
    private MainCalibrationImpl main;
    private DualRobotCalibMain dual;
    private ScriptedBackend scripted;

    @Before
    public void setUp() throws Exception {
        // Reset before the injector starts, so its listeners subscribe to an emptied set.
        resetDualRobotState();
        injector = HostFixture.start();
        main = (MainCalibrationImpl) injector.getInstance(MainCalibration.class);
        dual = injector.getInstance(DualRobotCalibMain.class);
        // The main calibration screen must be current for the presses on its "Dual Robot
        // Calibration" button to reach anything.
        HostFixture.run(() -> FlipManager.getInstance().show(main, null));
    }

    @After
    public void tearDown() throws Exception {
        // Only tests that bound ScriptedBackend wait here, before the injector stops and the
        // scripted server is closed.
        if (scripted != null) {
            HostFixture.waitFor(() -> !main.backendIsRunning()); // the stand-in found the port taken and ended
        }
        HostFixture.stop(injector);
        if (scripted != null) {
            scripted.server.close();
        }
        resetDualRobotState();
    }

    /** Listeners of earlier injectors stay subscribed to the static state; the last state outlives the socket. */
    private static void resetDualRobotState() throws Exception {
        // Reflection reaches the private static set so that listeners left behind by earlier
        // injectors can be dropped.
        Field subscribers = DualRobotCalibState.class.getDeclaredField("subscribers");
        subscribers.setAccessible(true);
        ((Set<?>) subscribers.get(null)).clear();
        // A fresh state given a message replaces what the previous test left, so state() never
        // returns old flags.
        new DualRobotCalibState().receiveMessageCode(0x17, "");
    }

    @Test
    public void connectManuallyAsMasterAndAsSlave() throws Exception {
        // Skipped unless the configured network interface is absent, since pressing Master makes
        // the module try to assign an address to that interface.
        assumeTrue("AssignIP must find no interface to change", NetworkInterface.getByName(Settings.getNetworkInterface()) == null);
        enterDualRobotCalibration();
        DualRobotConnectCard connectCard = one(dual, DualRobotConnectCard.class);

        // This robot's own loopback address must be refused with a message instead of starting a
        // connection.
        connect("Manual", "127.0.0.1");
        assertTrue(texts(connectCard).contains("The IP address entered is used by this robot"));

        // The .invalid domain never resolves, so this attempt must fail, and the final check
        // requires at least 2.9 seconds to pass before "Couldn't connect" shows.
        long pressed = System.nanoTime();
        connect(null, "no-such-robot.invalid");
        // While the attempt runs, robot 1 counts as connected and robot 2 still reads "Not
        // connected".
        await("robot 2 not reached", () -> state().isRobot1Connected() && "Not connected".equals(state().getRobot2StateText()));
        assertTrue(texts(connectCard).contains("Connecting..."));
        await("couldn't connect", () -> texts(connectCard).contains("Couldn't connect"));
        assertTrue(System.nanoTime() - pressed >= TimeUnit.MILLISECONDS.toNanos(2900));

        connect(null, "127.0.0.2");
        await("network connected", () -> texts(connectCard).contains("Network Connected"));
        assertEquals("Connected to 127.0.0.2", state().getRobot2StateText());
        await("step 1", () -> dual.getAutoStepCount() == DualRobotCalibMain.MOUNT_THE_ROBOTS);

        // Each Back press moves one card back: first to the connection card, then to the
        // connection type choice.
        HostFixture.press(dual, "Back"); // to the connection card, robots reset
        await("reset", () -> !state().isRobot2Connected());
        assertTrue(connectCard.isVisible());
        HostFixture.press(dual, "Back");
        assertTrue(one(dual, DualRobotSelectConnectTypeCard.class).isVisible());

        HostFixture.clearLog();
        HostFixture.press(dual, "Master");
        assertTrue(HostFixture.log().contains("AssignIP failed"));
        JTextField host = one(connectCard, JTextField.class);
        assertEquals("10.17.17.19 false", host.getText() + " " + host.isEnabled());
        HostFixture.press(connectCard, "Connect");
        await("robot 1 host name", () -> "Connecting to 10.17.17.18".equals(state().getRobot1StateText()));
        await("master connected", () -> dual.getAutoStepCount() == DualRobotCalibMain.MOUNT_THE_ROBOTS);
        HostFixture.press(dual, "Back");
        await("reset again", () -> !state().isRobot2Connected());
        HostFixture.press(dual, "Back");
        assertTrue(one(dual, DualRobotSelectConnectTypeCard.class).isVisible());

        // Slave skips the connection card and enters the slave status card; leaving slave mode
        // must return to NewCalibration and end the backend.
        HostFixture.press(dual, "Slave");
        DualRobotSlaveStatusCard slaveCard = injector.getInstance(DualRobotSlaveStatusCard.class);
        assertTrue(slaveCard.isEntered());
        HostFixture.press(slaveCard, "Exit slave mode");
        assertTrue(((CardPanel) injector.getInstance(NewCalibration.class)).isVisible());
        assertTrue(HostFixture.waitFor(() -> !main.backendIsRunning()));
    }

    @Test
    public void automaticRoutineRunsToCompletion() throws Exception {
        // The saved file is deleted first, so the read after the run sees only what this run
        // wrote.
        File saved = new File(System.getProperty("user.home"), ".urcontrol/dualRobotCalibration.txt");
        saved.delete();
        enterDualRobotCalibration();
        connect("Manual", "127.0.0.2");
        DualRobotAutoCard autoCard = one(dual, DualRobotAutoCard.class);
        await("step 1", () -> autoCard.isVisible() && texts(dual).contains("Mount the robots tool flanges together"));
        // box(text, n) picks the nth box with that label, so robot 1 gets home correction and
        // robot 2 saving, and robot 2's home box must stay unticked.
        HostFixture.run(box("Correct home position", 1)::doClick);
        HostFixture.run(box("Save calibration", 2)::doClick);
        assertFalse(box("Correct home position", 2).isSelected());

        HostFixture.press(autoCard, "Connect robots");
        HostFixture.press(HostFixture.dialog("Connect robots"), "Proceed");
        // The whole automatic routine gets 30 seconds, twice the limit await allows.
        assertTrue(Waiting.until(() -> texts(dual).contains("The calibration was completed successfully"), 30, TimeUnit.SECONDS));

        DualRobotCalibrationResultCard results = one(dual, DualRobotCalibrationResultCard.class);
        for (String title : new String[] {"Calibration Results", "Control Results", "Scale Result"}) {
            assertEquals(title, PASSED, color(results, title));
        }
        // The four flags are joined into one string so a failure shows all of them at once.
        assertEquals("saved 1, zero 2; saved 2, zero 2", "saved " + state().isRobot1CalibrationIsSaved() + ", zero "
                + state().isRobot1ZeroIsApplied() + "; saved " + state().isRobot2CalibrationIsSaved() + ", zero " + state().isRobot2ZeroIsApplied());
        String file = Files.readString(saved.toPath());
        // The file must hold robot 1's correction and not robot 2's, matching which robot had
        // "Correct home position" ticked.
        assertTrue(file.contains("robot 1 correction") && !file.contains("robot 2 correction"));
        assertTrue(texts(one(dual, DualRobotConnectCard.class)).contains("Network Connected"));

        // Home must open AutoMoveTab aimed at joints (0, -π/2, 0, -π/2, 0, 0); cancelling it must
        // return to the main calibration screen.
        HostFixture.press(dual, "Home");
        assertTrue(FlipManager.getInstance().getCurrentScreen() instanceof AutoMoveTab);
        AutoMoveTab autoMove = (AutoMoveTab) FlipManager.getInstance().getCurrentScreen();
        assertEquals(new JointPositionVector(0, -Math.PI / 2, 0, -Math.PI / 2, 0, 0), autoMove.getTarget());
        HostFixture.run(autoMove::cancel);
        assertTrue(FlipManager.getInstance().getCurrentScreen() == main);
    }

    @Test
    public void manualRoutineCardsSendTheirCommands() throws Exception {
        enterDualRobotCalibration();
        JButton exit = (JButton) HostFixture.button(dual, "Exit");
        // After this release, 300 px left of Exit, connecting leads to the routine selection card,
        // whereas automaticRoutineRunsToCompletion goes straight to the automatic card.
        HostFixture.run(() -> exit.dispatchEvent(mouse(exit, MouseEvent.MOUSE_RELEASED, -300))); // the hidden swipe
        connect("Manual", "127.0.0.2");
        DualRobotSelectRoutineCard routineCard = one(dual, DualRobotSelectRoutineCard.class);
        await("routine card", routineCard::isVisible);

        HostFixture.press(routineCard, "Manual");
        DualRobotManualConfirmCloseChainCard confirmCard = one(dual, DualRobotManualConfirmCloseChainCard.class);
        await("confirm card", confirmCard::isVisible);
        HostFixture.press(confirmCard, "Auto connect");
        HostFixture.press(HostFixture.dialog("Connect robots"), "Proceed");
        await("chain closed", () -> state().isChainClosed() && state().isMainStateInIdle());
        HostFixture.press(confirmCard, "Confirm");
        DualRobotManualCard manualCard = one(dual, DualRobotManualCard.class);
        await("manual card", manualCard::isVisible);

        HostFixture.press(manualCard, "Make them moveable");
        // Freedrive must show Stop and collect at least eight measurements before the test stops
        // it.
        await("freedrive", () -> HostFixture.button(manualCard, "Stop") != null && state().getNumberOfMeasurements() >= 8);
        HostFixture.press(manualCard, "Stop");
        await("stopped", () -> HostFixture.button(manualCard, "Make them moveable") != null);
        HostFixture.press(manualCard, "Calibrate");
        DualRobotCalibrationCard calibrationCard = one(dual, DualRobotCalibrationCard.class);
        await("calibration card", () -> calibrationCard.isVisible() && HostFixture.button(calibrationCard, "Calculate") != null);
        HostFixture.press(calibrationCard, "Calculate");
        await("calculating", () -> HostFixture.button(calibrationCard, "Stop") != null);
        HostFixture.press(calibrationCard, "Stop");
        // Stopping mid-calculation must leave status 13, idle and no result; the second Calculate
        // then has to run through until Apply is enabled.
        await("calculation aborted", () -> state().getCalibrationStatus() == 13 && state().isMainStateInIdle());
        assertNull(state().getCalibratioResult());
        HostFixture.press(calibrationCard, "Calculate");
        await("calculated", () -> HostFixture.button(calibrationCard, "Apply").isEnabled() && state().isMainStateInIdle());
        HostFixture.press(calibrationCard, "Apply");
        await("applied", () -> state().isRobot1CalibrationIsApplied() > 0 && state().isMainStateInIdle());
        HostFixture.press(calibrationCard, "Save");
        // awaitStep waits for this step text to appear and then for it to be replaced while the
        // main state is idle.
        awaitStep("Applying the calibration");
        HostFixture.press(manualCard, "Done");
        await("routine card again", routineCard::isVisible);

        HostFixture.press(routineCard, "Disconnect");
        await("new home", () -> state().isRobot2InNewHome() && state().isMainStateInIdle());
        HostFixture.press(routineCard, "Zero");
        // Zeroing needs confirming in a Warning dialog before any command takes effect.
        HostFixture.press(HostFixture.dialog("Warning"), "Zero all robot");
        await("zero", () -> state().isRobot1ZeroIsApplied() > 0 && state().isMainStateInIdle());
        HostFixture.press(routineCard, "Verification");
        awaitStep("Verifying the calibration (5 points)");
        HostFixture.press(routineCard, "3 point verification");
        awaitStep("Verifying the calibration (3 points)");
        HostFixture.press(routineCard, "Save calibration to file");
        await("saved", () -> state().isRobot2CalibrationIsSaved() > 0 && state().isMainStateInIdle());
        HostFixture.press(routineCard, "Automatic");
        await("automatic", () -> dual.getAutoStepCount() == DualRobotCalibMain.MOUNT_THE_ROBOTS);
        await("automatic card", () -> one(dual, DualRobotAutoCard.class).isVisible());

        HostFixture.press(dual, "Exit");
        // Exit also needs confirming; afterwards routine selection must be disabled again.
        HostFixture.press(HostFixture.dialog("Warning"), "Exit");
        await("left", () -> ((CardPanel) injector.getInstance(NewCalibration.class)).isVisible());
        assertFalse(routineCard.isRoutineSelectionEnabled());
    }

    @Test
    public void resultsGateApply() throws Exception {
        enterScripted();
        advanceTo(DualRobotCalibMain.CALCULATE_FINAL_CALIBRATION);
        // Two result packets, codes 0 and 1, each with eight values; only the second's first and
        // fifth values (0.0009 and 0.0012) differ.
        scripted.results(0, 0.0002, 0.0001, 0.0001, 0.0001, 0.0004, 0.0003, 0.0001, 0.0005);
        scripted.results(1, 0.0009, 0.0001, 0.0001, 0.0001, 0.0012, 0.0003, 0.0001, 0.0005); // control mean > calibration max
        advanceTo(DualRobotCalibMain.STATISTICS_CALIBRATION);
        scripted.state(0x03, "Calculation done"); // the result card draws on the packet after it is shown
        DualRobotAutoCard autoCard = one(dual, DualRobotAutoCard.class);
        DualRobotCalibrationResultCard results = one(dual, DualRobotCalibrationResultCard.class);
        await("failed results shown", () -> FAILED.equals(color(results, "Control Results")));
        assertEquals(FAILED, color(results, "Calibration Results"));
        assertEquals(PASSED, color(results, "Scale Result"));
        assertTrue(texts(dual).contains("The calibration did not succeed"));
        AbstractButton apply = HostFixture.button(autoCard, "Apply calibration");
        HostFixture.press(autoCard, "Auto step"); // stepping by hand
        // Failed results keep Apply disabled even while stepping by hand.
        assertFalse(apply.isEnabled());
        // Cleared so next() sees only what the clicks below send; the disabled Apply sends
        // nothing, so 1292 must be the first of the two to arrive.
        scripted.commands.clear();
        HostFixture.run(apply::doClick);
        HostFixture.run(box("Save calibration", 1)::doClick); // sends its flags (1292) behind anything sent before
        assertEquals(1292, scripted.next(1286, 1292));

        HostFixture.run(() -> {
            apply.dispatchEvent(mouse(apply, MouseEvent.MOUSE_PRESSED, 0));
            apply.dispatchEvent(mouse(apply, MouseEvent.MOUSE_DRAGGED, 420)); // the hidden swipe overrides
        });
        scripted.state(0x03, "Results shown"); // the next state packet keeps the override
        await("next state", () -> "Results shown".equals(state().getStepStateText()));
        // The override survives the next state packet, so Apply is now enabled and its click must
        // send 1286.
        assertTrue(apply.isEnabled());
        HostFixture.run(apply::doClick);
        assertEquals(1286, scripted.next(1286));
    }

    @Test
    public void backAndHomeButtonsFollowTheSteps() throws Exception {
        enterScripted();
        AbstractButton back = HostFixture.button(dual, "Back");
        AbstractButton home = HostFixture.button(dual, "Home");
        // Each check joins Back's and Home's enabled flags with a label, so a failure names the
        // step.
        assertEquals("connection types", "false true", back.isEnabled() + " " + home.isEnabled());
        HostFixture.press(dual, "Manual");
        assertEquals("connection card", "true true", back.isEnabled() + " " + home.isEnabled());
        advanceTo(DualRobotCalibMain.MOUNT_THE_ROBOTS);
        assertEquals("step 1", "true true", back.isEnabled() + " " + home.isEnabled());
        advanceTo(DualRobotCalibMain.COLLECT_INITIAL_MEASUREMENTS);
        assertEquals("step 2, chain closed", "true false", back.isEnabled() + " " + home.isEnabled());
        // These state packets must disable Back as well; 0x01 with 1 is sent before advancing
        // further.
        scripted.state(0x01, 3);
        scripted.state(0x09, 1);
        await("measuring", () -> !back.isEnabled());
        assertFalse(home.isEnabled());
        scripted.state(0x01, 1);
        advanceTo(DualRobotCalibMain.APPLIED_CALIBRATION);
        assertEquals("step 7", "false false", back.isEnabled() + " " + home.isEnabled());
        advanceTo(DualRobotCalibMain.ROBOTS_ARE_DISCONNECTED);
        assertEquals("step 8", "false true", back.isEnabled() + " " + home.isEnabled());
    }

    @Test
    public void lostConnectionHoldsTheStepUntilRobot2IsBack() throws Exception {
        enterScripted();
        advanceTo(DualRobotCalibMain.COLLECT_INITIAL_MEASUREMENTS);
        DualRobotConnectionStatusCard statusCard = one(dual, DualRobotConnectionStatusCard.class);
        // Code 0x05 with 0 must bring up the lost-connection message, and with 1 the step must
        // resume.
        scripted.state(0x05, 0);
        await("lost", () -> texts(dual).contains("Connection between the robots is lost"));
        await("robot 2 shown not connected", () -> texts(statusCard).contains("Second robot not connected"));
        scripted.state(0x0B, 2); // measurements done while robot 2 is gone: the step holds
        await("measurements done", () -> state().getAutoMoveStatus() == 2);
        // Two more Swing flushes give any step change time to happen, so the next check shows the
        // step really held.
        HostFixture.run(() -> { });
        HostFixture.run(() -> { });
        assertEquals(DualRobotCalibMain.COLLECT_INITIAL_MEASUREMENTS, dual.getAutoStepCount());
        scripted.state(0x05, 1);
        await("resumed", () -> dual.getAutoStepCount() == DualRobotCalibMain.CALCULATE_INITIAL_CALIBRATION);
        assertFalse(texts(dual).contains("Connection between the robots is lost"));
    }

    // ---------------------------------------------------------------- helpers

    private void enterDualRobotCalibration() throws Exception {
        // The button's text is HTML, so the press matches it with its "<html>" prefix.
        HostFixture.press(main, "<html>Dual Robot Calibration");
        // Every dual robot test needs the backend socket connected before it presses anything
        // further.
        await("backend connected", () -> main.getSocket().isConnected());
    }

    private void enterScripted() throws Exception {
        scripted = new ScriptedBackend();
        enterDualRobotCalibration();
        // serve sets out only after accept, so state() or results() called earlier would fail on a
        // null stream.
        await("scripted backend accepted", () -> scripted.out != null);
    }

    /**
     * A null type skips choosing a connection type and uses the connection card already shown.
     */
    private void connect(String type, String host) throws Exception {
        if (type != null) {
            HostFixture.press(one(dual, DualRobotSelectConnectTypeCard.class), type);
        }
        DualRobotConnectCard connectCard = one(dual, DualRobotConnectCard.class);
        // The host text is set on the Swing thread, like the press that follows.
        HostFixture.run(() -> one(connectCard, JTextField.class).setText(host));
        HostFixture.press(connectCard, "Connect");
    }

    /** State packets (code, value) that move the automatic routine from the step before to step n. */
    private static final int[][] TO_STEP = {{0x04, 1, 0x05, 1, 0x01, 1}, {0x08, 1}, {0x0B, 2}, {0x0C, 2}, {0x0B, 3},
        {0x0C, 4}, {0x0E, 1, 0x0F, 1}, {0x10, 1, 0x11, 1}};

    /**
     * TO_STEP row n-1 holds flat (code, value) pairs for step n: step 1 sends 0x04=1, 0x05=1,
     * 0x01=1; step 7 sends 0x0E=1, 0x0F=1; its eight rows cover steps 1 to 8.
     */
    private void advanceTo(int step) throws Exception {
        // Starts after the current step and at least at 1: at step 2, advanceTo(4) sends rows 2
        // and 3, waiting for step 3 and then 4; a target at or below the current step sends
        // nothing.
        for (int next = Math.max(1, dual.getAutoStepCount() + 1); next <= step; next++) {
            int[] packets = TO_STEP[next - 1];
            for (int i = 0; i < packets.length; i += 2) {
                scripted.state(packets[i], packets[i + 1]);
            }
            // A fresh final copy per iteration, since the lambda can't capture the changing loop
            // variable.
            int expected = next;
            await("step " + next, () -> dual.getAutoStepCount() == expected);
        }
        // One more flush, so listeners queued by the last step's packets have run before the
        // caller asserts.
        HostFixture.run(() -> { });
    }

    private void awaitStep(String stepText) throws Exception {
        await(stepText, () -> stepText.equals(state().getStepStateText()));
        await("idle after " + stepText, () -> !stepText.equals(state().getStepStateText()) && state().isMainStateInIdle());
    }

    private JCheckBox box(String text, int robot) {
        // skip(robot - 1) takes the nth match in component order; get() throws when fewer boxes
        // carry that text.
        return all(dual, JCheckBox.class).stream().filter(box -> text.equals(box.getText())).skip(robot - 1).findFirst().get();
    }

    private static DualRobotCalibState state() {
        return DualRobotCalibState.getLastState();
    }

    /** Waits for the condition, then for the Swing tasks it set off (state listeners run on the Swing thread). */
    private static void await(String what, Waiting.ItHappens condition) throws Exception {
        // Polls for up to 15 seconds; the failure message is the label the caller passed.
        assertTrue(what, Waiting.until(condition, 15, TimeUnit.SECONDS));
        // The Swing queue is FIFO, so a task that an earlier task posts still runs before the
        // second empty task.
        HostFixture.run(() -> { });
        HostFixture.run(() -> { });
    }

    private static MouseEvent mouse(Component target, int id, int x) {
        // Button 1 held at (x, 5) with one click; x is relative to the target, so a negative x
        // lies left of it.
        return new MouseEvent(target, id, System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK, x, 5, 1, false,
                MouseEvent.BUTTON1);
    }

    private static <T> List<T> all(Container container, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Component component : container.getComponents()) {
            // Depth first, a parent before its children; JComponents are all Containers, so the
            // whole Swing tree is searched.
            found.addAll(type.isInstance(component) ? List.of(type.cast(component)) : List.of());
            found.addAll(component instanceof Container ? all((Container) component, type) : List.of());
        }
        return found;
    }

    private static <T> T one(Container container, Class<T> type) {
        // The first match in depth-first order; get(0) throws IndexOutOfBoundsException when there
        // is none.
        return all(container, type).get(0);
    }

    private static String texts(Container container) {
        // Label texts are joined by newlines, so callers test with contains and a phrase must lie
        // within one label.
        return all(container, JLabel.class).stream().map(JLabel::getText).collect(Collectors.joining("\n"));
    }

    private static Color color(Container resultCard, String title) {
        // Panels are found by a component name equal to the title; get() throws when none matches,
        // and the color is null unless the border is a TitledBorder.
        JPanel panel = all(resultCard, JPanel.class).stream().filter(p -> title.equals(p.getName())).findFirst().get();
        return panel.getBorder() instanceof TitledBorder ? ((TitledBorder) panel.getBorder()).getTitleColor() : null;
    }

    /** A loopback server in the backend's place (127.0.0.1:29998): records the module's commands, sends packets. */
    private static final class ScriptedBackend {
        /**
         * Bound in the constructor, before the test enters the screen, so the module's connection
         * lands on this server.
         */
        final ServerSocket server = new ServerSocket();
        final BlockingQueue<Integer> commands = new LinkedBlockingQueue<>();
        volatile DataOutputStream out;

        ScriptedBackend() throws IOException {
            server.setReuseAddress(true);
            server.bind(new InetSocketAddress("127.0.0.1", 29998));
            // A daemon thread, so a blocked read cannot keep the JVM alive after the tests.
            Thread reader = new Thread(this::serve, "scripted backend");
            reader.setDaemon(true);
            reader.start();
        }

        private void serve() {
            // Only one connection is accepted; the loop then reads commands until the socket
            // closes and readInt throws.
            try (Socket socket = server.accept()) {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                out = new DataOutputStream(socket.getOutputStream());
                while (true) {
                    // The first int is the length frame of the type and is skipped.
                    in.readInt();
                    int type = in.readInt();
                    // These four types carry one framed int argument, length and value, read
                    // together as eight bytes and discarded; every other type is recorded with no
                    // further reads.
                    if (type == 1284 || type == 1285 || type == 1291 || type == 1292) {
                        in.readLong(); // its framed int argument
                    }
                    commands.add(type);
                }
            } catch (IOException e) {
                // closed
            }
        }

        /** The first of these commands the module sends from now (or -1 when none comes). */
        int next(int... wanted) throws InterruptedException {
            // Each poll waits up to 5 seconds and commands that don't match are discarded; e.g.
            // with 1291 then 1292 queued, next(1286, 1292) returns 1292.
            for (Integer next; (next = commands.poll(5, TimeUnit.SECONDS)) != null; ) {
                for (int command : wanted) {
                    if (next == command) {
                        return command;
                    }
                }
            }
            return -1;
        }

        /**
         * Synchronized so packets written from different threads can't interleave their bytes.
         */
        synchronized void state(int code, Object value) throws IOException {
            String text = String.valueOf(value);
            // One long writes the same eight bytes as writeInt(4) then writeInt(1297); a negative
            // code would sign-extend and overwrite the 4 in the high half.
            out.writeLong(4L << 32 | 1297);
            out.writeLong(4L << 32 | code);
            // The value goes out as text: state(0x0B, 2) sends length 1 and "2"; writeBytes keeps
            // only each char's low byte.
            out.writeInt(text.length());
            out.writeBytes(text);
            out.flush();
        }

        synchronized void results(int code, double... values) throws IOException {
            out.writeLong(4L << 32 | 1298);
            out.writeLong(4L << 32 | code);
            for (double value : values) {
                // Each double is framed with a length of 8, as ints are with 4.
                out.writeInt(8);
                out.writeDouble(value);
            }
            out.flush();
        }
    }
}
