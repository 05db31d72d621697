// Stand-in for the calibration backend: the dual robot calibration, simulated with two robots that are not there.
package standin.backend;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ScheduledFuture;
import java.util.function.Predicate;

/**
 * The robots are simulated: their tool flanges are mounted together (the chain), and every measurement sample is the
 * deviation between the two flange poses that the nominal kinematics predict and the measured ones, at a random
 * pose of the chain. The deviation is a hidden systematic error that grows linearly with a pose feature x in [-1, 1],
 * plus noise. The calibration fits that linear model (least squares, per component) on three of every four samples
 * and keeps the fourth as control samples; the results are the statistics of the residuals that the fitted model
 * leaves. Everything reported goes out as packet 1297 (code, decimal text) with the state codes of the module's
 * DualRobotCalibState, and the results as packet 1298 (0 calibration, 1 control).
 * Runs only on the backend's worker thread.
 */
final class DualRobotSimulation {
    static final String FILE_NAME = "dualRobotCalibration.txt";
    static final int INITIAL_MEASUREMENTS = 8;
    static final int MAIN_MEASUREMENTS = 20;
    static final int MANUAL_LIMIT = 200;
    static final long SAMPLE_MILLIS = 100;
    static final long MANUAL_SAMPLE_MILLIS = 250;
    /** Connected robots report their state all the time: while both are, the main state is sent again this often. */
    static final long HEARTBEAT_MILLIS = 500;
    /** Length of the reference distance measured in every pose (m), and the tolerance on its error (m). */
    static final double REFERENCE_LENGTH = 0.1;
    static final double REFERENCE_TOLERANCE = 0.0005;
    /** The id CalibrationVerificationType.THREE_POINT has in the host stand-in; other ids verify with 5 points. */
    static final int THREE_POINT_VERIFICATION = 1;

    // state codes of packet 1297
    private static final int MAIN_STATE = 0x01;
    private static final int MAIN_STATE_TEXT = 0x02;
    private static final int STEP_STATE_TEXT = 0x03;
    private static final int ROBOT1_CONNECTED = 0x04;
    private static final int ROBOT2_CONNECTED = 0x05;
    private static final int ROBOT1_STATE_TEXT = 0x06;
    private static final int ROBOT2_STATE_TEXT = 0x07;
    private static final int CHAIN_CLOSED = 0x08;
    private static final int MEASUREMENTS = 0x09;
    private static final int EXPECTED_MEASUREMENTS = 0x0A;
    private static final int AUTO_MOVE_STATUS = 0x0B;
    private static final int CALIBRATION_STATUS = 0x0C;
    private static final int ENOUGH_MEASUREMENTS = 0x0D;
    private static final int ROBOT1_APPLIED = 0x0E;
    private static final int ROBOT2_APPLIED = 0x0F;
    private static final int ROBOT1_NEW_HOME = 0x10;
    private static final int ROBOT2_NEW_HOME = 0x11;
    private static final int ROBOT1_ZERO = 0x12;
    private static final int ROBOT2_ZERO = 0x13;
    private static final int VERIFIED = 0x14;
    private static final int ROBOT1_SAVED = 0x15;
    private static final int ROBOT2_SAVED = 0x16;
    private static final int RESET = 0x17;

    // main states
    private static final int NOT_CONNECTED = 0;
    private static final int IDLE = 1;
    private static final int CONNECTING = 2;
    private static final int RUNNING = 3;

    // flags of packet 1292
    private static final int ZERO_ROBOT1 = 1;
    private static final int SAVE_ROBOT1 = 2;
    private static final int ZERO_ROBOT2 = 4;
    private static final int SAVE_ROBOT2 = 8;

    // the hidden error of the simulated robots: position (m) and rotation (rad) x, y, z, then the reference distance
    private static final double[] TRUE_OFFSET = {0.0012, -0.0008, 0.0005, 0.0006, -0.0003, 0.0004, 0.0002};
    private static final double[] TRUE_SLOPE = {0.0009, 0.0004, -0.0006, -0.0002, 0.0005, 0.0001, 0.0007};
    private static final double[] NOISE = {0.00004, 0.00004, 0.00004, 0.00003, 0.00003, 0.00003, 0.00003};

    /** One measurement: the pose feature and the seven measured deviations (position, rotation, reference). */
    private record Sample(double x, double[] deviation) {
    }

    /** The fitted error model, per component: deviation = offset + slope * x. */
    private record Model(double[] offset, double[] slope) {
    }

    private final CalibrationBackend backend;
    private final File resultFile;
    /**
     * The fixed seed makes every backend start produce the same sequence of poses and noise. Real
     * measurements differ from run to run.
     */
    private final Random random = new Random(29998);
    private final List<Sample> samples = new ArrayList<>();

    private int mainState = NOT_CONNECTED;
    private String stepText = "";
    private boolean robot1Connected;
    private boolean robot2Connected;
    private boolean chainClosed;
    private String host1 = "";
    private String host2 = "";
    private int flags = ZERO_ROBOT1 | SAVE_ROBOT1 | ZERO_ROBOT2 | SAVE_ROBOT2;
    private int enoughSent = -1;
    private int pendingPopup = -1;
    private int popupCount;
    private Model model;
    private Model appliedModel;
    private double[] calibrationResult;
    private double[] controlResult;
    private ScheduledFuture<?> task;
    private ScheduledFuture<?> heartbeat;
    private Runnable onStop;

    DualRobotSimulation(CalibrationBackend backend, File resultFile) {
        this.backend = backend;
        this.resultFile = resultFile;
    }

    // ---------------------------------------------------------------- requests

    void setHostNames(String robot1Host, String robot2Host) {
        CalibrationBackend.log("1281 host names: robot 1 '" + robot1Host + "', robot 2 '" + robot2Host + "'");
        if (busy("Connect")) {
            return;
        }
        host1 = robot1Host;
        host2 = robot2Host;
        if (heartbeat == null) {
            heartbeat = backend.every(HEARTBEAT_MILLIS, () -> {
                if (robot1Connected && robot2Connected) {
                    code(MAIN_STATE, mainState);
                }
            });
        }
        setMain(CONNECTING, "Connecting");
        step("Connecting to the robots");
        code(ROBOT1_STATE_TEXT, "Connecting to " + host1);
        code(ROBOT2_STATE_TEXT, "Connecting to " + host2);
        task = backend.later(400, () -> {
            finishTask();
            robot1Connected = true;
            robot2Connected = resolvable(host2);
            code(ROBOT1_CONNECTED, 1);
            code(ROBOT1_STATE_TEXT, "Connected");
            code(ROBOT2_CONNECTED, robot2Connected ? 1 : 0);
            code(ROBOT2_STATE_TEXT, robot2Connected ? "Connected to " + host2 : "Not connected");
            if (robot2Connected) {
                step("Robots connected");
                setMain(IDLE, "Idle");
            } else {
                backend.warning("Could not connect to the second robot at '" + host2 + "'");
                step("Second robot not reachable");
                setMain(NOT_CONNECTED, "Not connected");
            }
            CalibrationBackend.log("  robot 1 connected, robot 2 " + (robot2Connected ? "connected" : "not reachable"));
        });
        onStop = () -> setMain(NOT_CONNECTED, "Not connected");
    }

    void autoConnect() {
        CalibrationBackend.log("1288 auto connect robots");
        if (busy("Connect robots") || notConnected("Connect robots", false)) {
            return;
        }
        pendingPopup = ++popupCount;
        backend.send(new CalibrationBackend.Packet(CalibrationBackend.POPUP_MESSAGE).i(2).i(pendingPopup)
                .s("Connect robots").s("The robots will move to connect their tool flanges. Make sure the tool"
                        + " flanges are mounted together and nothing is in the way."));
        step("Waiting for confirmation");
        CalibrationBackend.log("  asked confirmation " + pendingPopup + " (popup 1283)");
    }

    void popupAnswer(int id, int answer) {
        CalibrationBackend.log("1299 popup answer: id " + id + ", " + (answer == 1 ? "proceed" : answer == 2 ? "abort" : answer));
        if (id != pendingPopup) {
            backend.warning("No open question with id " + id);
            return;
        }
        pendingPopup = -1;
        if (answer != 1) {
            step("Connecting the robots aborted");
            backend.status("Connecting the robots was aborted");
            return;
        }
        setMain(RUNNING, "Running");
        step("Closing the chain");
        robotsText("Moving");
        task = backend.later(500, () -> {
            finishTask();
            chainClosed = true;
            code(CHAIN_CLOSED, 1);
            step("Chain closed");
            robotsText("Idle");
            setMain(IDLE, "Idle");
            CalibrationBackend.log("  chain closed");
        });
        onStop = () -> {
            robotsText("Stopped");
            step("Closing the chain stopped");
            setMain(IDLE, "Idle");
        };
    }

    /** Automatic measurements: argument 0 the initial ones (collected anew), 1 the main ones (added). */
    void startAuto(int argument) {
        boolean initial = argument == 0;
        String name = initial ? "initial" : "main";
        CalibrationBackend.log("1284 start automatic " + name + " measurements");
        if (busy("Measurements") || notConnected("Measurements", true)) {
            return;
        }
        if (initial) {
            samples.clear();
            code(MEASUREMENTS, 0);
            code(CALIBRATION_STATUS, 0);
        }
        int target = samples.size() + (initial ? INITIAL_MEASUREMENTS : MAIN_MEASUREMENTS);
        code(AUTO_MOVE_STATUS, 0);
        code(EXPECTED_MEASUREMENTS, target);
        setMain(RUNNING, "Running");
        step("Collecting " + name + " measurements");
        robotsText("Moving");
        task = backend.every(SAMPLE_MILLIS, () -> {
            samples.add(measure());
            code(MEASUREMENTS, samples.size());
            if (samples.size() >= target) {
                finishTask();
                code(AUTO_MOVE_STATUS, initial ? 2 : 3);
                sendEnough(initial ? 0 : 1);
                step("The " + name + " measurements are done");
                robotsText("Idle");
                setMain(IDLE, "Idle");
                CalibrationBackend.log("  " + samples.size() + " measurements collected");
            }
        });
        onStop = () -> {
            code(AUTO_MOVE_STATUS, 1);
            step("Measurements aborted");
            robotsText("Stopped");
            setMain(IDLE, "Idle");
        };
    }

    /** Manual measurements: the robots are moveable (freedrive) and a sample is taken now and then until stopped. */
    void startManual() {
        CalibrationBackend.log("1283 start manual measurements (freedrive)");
        if (busy("Manual measurements") || notConnected("Manual measurements", false)) {
            return;
        }
        code(EXPECTED_MEASUREMENTS, INITIAL_MEASUREMENTS);
        setMain(RUNNING, "Running");
        step("Freedrive: move the chain into different positions");
        robotsText("Freedrive");
        task = backend.every(MANUAL_SAMPLE_MILLIS, () -> {
            samples.add(measure());
            code(MEASUREMENTS, samples.size());
            sendEnough(0);
            if (samples.size() >= MANUAL_LIMIT) {
                finishTask();
                endManual();
            }
        });
        onStop = this::endManual;
    }

    private void endManual() {
        step("Freedrive stopped: " + samples.size() + " measurements");
        robotsText("Idle");
        setMain(IDLE, "Idle");
    }

    void stop() {
        CalibrationBackend.log("1282 stop");
        if (task == null) {
            backend.status("Nothing to stop");
            return;
        }
        Runnable stopped = onStop;
        finishTask();
        if (stopped != null) {
            stopped.run();
        }
        CalibrationBackend.log("  stopped");
    }

    /** Calculation: argument 0 the initial calibration, 1 the final one; both use every measurement collected. */
    void calculate(int argument) {
        boolean initial = argument == 0;
        CalibrationBackend.log("1285 calculate the " + (initial ? "initial" : "final") + " calibration");
        if (busy("Calculation") || notConnected("Calculation", false)) {
            return;
        }
        int needed = neededFor(initial ? 0 : 1);
        if (samples.size() < needed) {
            sendEnough(initial ? 0 : 1);
            backend.error("Not enough measurements to calculate the calibration: " + samples.size()
                    + " collected, " + needed + " needed");
            return;
        }
        List<Sample> used = new ArrayList<>(samples);
        setMain(RUNNING, "Calculating");
        step("Calculating the " + (initial ? "initial " : "") + "calibration");
        task = backend.later(600, () -> {
            finishTask();
            List<Sample> fitting = part(used, i -> i % 4 != 3);
            List<Sample> control = part(used, i -> i % 4 == 3);
            model = fit(fitting);
            calibrationResult = statistics(fitting, model);
            controlResult = statistics(control, model);
            sendResult(0, calibrationResult);
            sendResult(1, controlResult);
            code(CALIBRATION_STATUS, initial ? 2 : 4);
            sendEnough(initial ? 0 : 1);
            step("Calculation done");
            setMain(IDLE, "Idle");
            CalibrationBackend.log("  fitted on " + fitting.size() + " measurements, controlled on " + control.size()
                    + ": calibration " + Arrays.toString(calibrationResult) + ", control " + Arrays.toString(controlResult));
        });
        onStop = () -> {
            code(CALIBRATION_STATUS, initial ? 13 : 3);
            step("Calculation aborted");
            setMain(IDLE, "Idle");
        };
    }

    /** Both 1286 and 1287 apply the calculated calibration to both robots. */
    void apply(int type) {
        CalibrationBackend.log(type + " apply the calibration");
        if (busy("Apply")) {
            return;
        }
        if (model == null) {
            backend.error("No calibration has been calculated: nothing to apply");
            return;
        }
        Model calculated = model;
        setMain(RUNNING, "Running");
        step("Applying the calibration");
        task = backend.later(300, () -> {
            finishTask();
            appliedModel = calculated;
            code(ROBOT1_APPLIED, 1);
            code(ROBOT2_APPLIED, 1);
            step("Calibration applied");
            setMain(IDLE, "Idle");
            CalibrationBackend.log("  applied to both robots");
        });
        onStop = () -> {
            step("Applying stopped");
            setMain(IDLE, "Idle");
        };
    }

    void disconnectRobots() {
        CalibrationBackend.log("1290 disconnect the robots into the new home");
        if (busy("Disconnect") || notConnected("Disconnect", false)) {
            return;
        }
        setMain(RUNNING, "Running");
        step("Disconnecting the tool flanges");
        robotsText("Moving");
        task = backend.later(500, () -> {
            finishTask();
            chainClosed = false;
            code(CHAIN_CLOSED, 0);
            code(ROBOT1_NEW_HOME, 1);
            code(ROBOT2_NEW_HOME, 1);
            step("Robots in their new home position");
            robotsText("Idle");
            setMain(IDLE, "Idle");
            CalibrationBackend.log("  robots disconnected, in the new home");
        });
        onStop = () -> {
            robotsText("Stopped");
            step("Disconnecting stopped");
            setMain(IDLE, "Idle");
        };
    }

    void zeroHome() {
        CalibrationBackend.log("1289 zero the home position");
        if (busy("Correct home position") || notConnected("Correct home position", false)) {
            return;
        }
        setMain(RUNNING, "Running");
        step("Correcting the home position");
        task = backend.later(300, () -> {
            finishTask();
            int robot1 = (flags & ZERO_ROBOT1) != 0 ? 1 : 2;
            int robot2 = (flags & ZERO_ROBOT2) != 0 ? 1 : 2;
            code(ROBOT1_ZERO, robot1);
            code(ROBOT2_ZERO, robot2);
            step("Home position corrected");
            setMain(IDLE, "Idle");
            CalibrationBackend.log("  zero: robot 1 " + (robot1 == 1 ? "done" : "not selected") + ", robot 2 "
                    + (robot2 == 1 ? "done" : "not selected"));
        });
        onStop = () -> {
            step("Correcting the home position stopped");
            setMain(IDLE, "Idle");
        };
    }

    /** Measures a few new poses with the applied calibration: it succeeds when they are as good as the calibration. */
    void verify(int verificationType) {
        int points = verificationType == THREE_POINT_VERIFICATION ? 3 : 5;
        CalibrationBackend.log("1291 verify (type " + verificationType + ", " + points + " points)");
        if (busy("Verification") || notConnected("Verification", false)) {
            return;
        }
        if (appliedModel == null) {
            backend.error("No calibration has been applied: nothing to verify");
            return;
        }
        List<Sample> measured = new ArrayList<>();
        code(VERIFIED, 0);
        setMain(RUNNING, "Running");
        step("Verifying the calibration (" + points + " points)");
        robotsText("Moving");
        task = backend.every(SAMPLE_MILLIS, () -> {
            measured.add(measure());
            if (measured.size() < points) {
                return;
            }
            finishTask();
            double[] result = statistics(measured, appliedModel);
            boolean ok = result[0] <= calibrationResult[4] && result[1] <= calibrationResult[5];
            code(VERIFIED, ok ? 1 : 0);
            if (!ok) {
                backend.warning("Verification failed: mean deviation " + result[0] + " m / " + result[1] + " rad");
            }
            step(ok ? "Verification succeeded" : "Verification failed");
            robotsText("Idle");
            setMain(IDLE, "Idle");
            CalibrationBackend.log("  verification " + (ok ? "succeeded" : "failed") + ": mean deviation "
                    + result[0] + " m, " + result[1] + " rad");
        });
        onStop = () -> {
            robotsText("Stopped");
            step("Verification aborted");
            setMain(IDLE, "Idle");
        };
    }

    void setFlags(int code) {
        flags = code;
        CalibrationBackend.log("1292 flags " + code + ": robot 1 zero " + yes(ZERO_ROBOT1) + ", save " + yes(SAVE_ROBOT1)
                + "; robot 2 zero " + yes(ZERO_ROBOT2) + ", save " + yes(SAVE_ROBOT2));
    }

    /** Writes the applied calibration of the robots whose save flag is set to the result file. */
    void saveToFile() {
        CalibrationBackend.log("1294 save the calibration to file");
        if (busy("Save")) {
            return;
        }
        if (appliedModel == null) {
            backend.error("No calibration has been applied: nothing to save");
            return;
        }
        setMain(RUNNING, "Running");
        step("Saving the calibration");
        task = backend.later(300, () -> {
            finishTask();
            boolean robot1 = (flags & SAVE_ROBOT1) != 0;
            boolean robot2 = (flags & SAVE_ROBOT2) != 0;
            try {
                if (robot1 || robot2) {
                    writeResultFile(robot1, robot2);
                    backend.status("Calibration saved to " + resultFile.getName());
                }
                code(ROBOT1_SAVED, robot1 ? 1 : 2);
                code(ROBOT2_SAVED, robot2 ? 1 : 2);
                step("Calibration saved");
                CalibrationBackend.log("  saved: robot 1 " + (robot1 ? "yes" : "not selected") + ", robot 2 "
                        + (robot2 ? "yes" : "not selected") + (robot1 || robot2 ? ", to " + resultFile : ""));
            } catch (IOException e) {
                backend.error("Could not save the calibration: " + e.getMessage());
                step("Saving failed");
            }
            setMain(IDLE, "Idle");
        });
        onStop = () -> {
            step("Saving stopped");
            setMain(IDLE, "Idle");
        };
    }

    void resetAndFlush() {
        CalibrationBackend.log("1293 disconnect, reset and flush (" + samples.size() + " measurements dropped)");
        finishTask();
        if (heartbeat != null) {
            heartbeat.cancel(false);
            heartbeat = null;
        }
        samples.clear();
        model = null;
        appliedModel = null;
        calibrationResult = null;
        controlResult = null;
        robot1Connected = false;
        robot2Connected = false;
        chainClosed = false;
        pendingPopup = -1;
        enoughSent = -1;
        mainState = NOT_CONNECTED;
        stepText = "";
        code(RESET, "");
        CalibrationBackend.log("  1297 state reset sent");
    }

    // ---------------------------------------------------------------- state

    private boolean busy(String request) {
        if (mainState == RUNNING || mainState == CONNECTING) {
            backend.warning(request + " refused: busy (" + stepText + ")");
            return true;
        }
        return false;
    }

    private boolean notConnected(String request, boolean chainNeeded) {
        if (!robot1Connected || !robot2Connected) {
            backend.error(request + " refused: the robots are not connected");
            return true;
        }
        if (chainNeeded && !chainClosed) {
            backend.error(request + " refused: the tool flanges are not connected (connect the robots first)");
            return true;
        }
        return false;
    }

    /** Ends the running task (cancelled if it repeats) and forgets what a stop would do. */
    private void finishTask() {
        if (task != null) {
            task.cancel(false);
        }
        task = null;
        onStop = null;
    }

    private void setMain(int state, String text) {
        mainState = state;
        code(MAIN_STATE_TEXT, text);
        code(MAIN_STATE, state);
    }

    private void step(String text) {
        stepText = text;
        code(STEP_STATE_TEXT, text);
    }

    private void robotsText(String text) {
        code(ROBOT1_STATE_TEXT, text);
        code(ROBOT2_STATE_TEXT, text);
    }

    private int neededFor(int calculation) {
        return calculation == 0 ? INITIAL_MEASUREMENTS : INITIAL_MEASUREMENTS + MAIN_MEASUREMENTS;
    }

    private void sendEnough(int calculation) {
        int enough = samples.size() >= neededFor(calculation) ? 1 : 0;
        if (enough != enoughSent) {
            enoughSent = enough;
            code(ENOUGH_MEASUREMENTS, enough);
        }
    }

    private void code(int code, int value) {
        code(code, Integer.toString(value));
    }

    private void code(int code, String text) {
        backend.send(new CalibrationBackend.Packet(CalibrationBackend.DUAL_ROBOT_CALIBRATION).i(code).s(text));
    }

    private void sendResult(int code, double[] result) {
        CalibrationBackend.Packet packet = new CalibrationBackend.Packet(CalibrationBackend.DUAL_ROBOT_RESULTS).i(code);
        for (double value : result) {
            packet.d(value);
        }
        backend.send(packet);
    }

    private String yes(int flag) {
        return (flags & flag) != 0 ? "yes" : "no";
    }

    /**
     * Robot 2 connects when its address is a literal IP address, localhost or a name in /etc/hosts. No name is looked
     * up: nothing is sent over the network, the second robot is simulated.
     */
    static boolean resolvable(String host) {
        String h = host.trim();
        if (h.isEmpty()) {
            return false;
        }
        if (h.matches("\\d{1,3}(\\.\\d{1,3}){3}")) {
            return Arrays.stream(h.split("\\.")).mapToInt(Integer::parseInt).allMatch(octet -> octet <= 255);
        }
        if (h.equalsIgnoreCase("localhost") || h.matches("[0-9A-Fa-f:]+") && h.contains(":")) {
            return true;
        }
        try {
            for (String line : Files.readAllLines(new File("/etc/hosts").toPath(), StandardCharsets.UTF_8)) {
                String[] fields = line.replaceAll("#.*", "").trim().split("\\s+");
                for (int i = 1; i < fields.length; i++) {
                    if (fields[i].equalsIgnoreCase(h)) {
                        return true;
                    }
                }
            }
        } catch (IOException e) {
            return false;
        }
        return false;
    }

    // ---------------------------------------------------------------- measurements and calculation

    private Sample measure() {
        double x = 2 * random.nextDouble() - 1;
        double[] deviation = new double[TRUE_OFFSET.length];
        for (int c = 0; c < deviation.length; c++) {
            deviation[c] = TRUE_OFFSET[c] + TRUE_SLOPE[c] * x + NOISE[c] * random.nextGaussian();
        }
        return new Sample(x, deviation);
    }

    private static List<Sample> part(List<Sample> all, Predicate<Integer> index) {
        List<Sample> part = new ArrayList<>();
        for (int i = 0; i < all.size(); i++) {
            if (index.test(i)) {
                part.add(all.get(i));
            }
        }
        return part;
    }

    /** Least squares line per component. */
    private static Model fit(List<Sample> samples) {
        int components = TRUE_OFFSET.length;
        double[] offset = new double[components];
        double[] slope = new double[components];
        double meanX = samples.stream().mapToDouble(Sample::x).average().orElse(0);
        for (int c = 0; c < components; c++) {
            final int component = c;
            double meanY = samples.stream().mapToDouble(s -> s.deviation()[component]).average().orElse(0);
            double sxx = 0;
            double sxy = 0;
            for (Sample s : samples) {
                sxx += (s.x() - meanX) * (s.x() - meanX);
                sxy += (s.x() - meanX) * (s.deviation()[c] - meanY);
            }
            slope[c] = sxx > 0 ? sxy / sxx : 0;
            offset[c] = meanY - slope[c] * meanX;
        }
        return new Model(offset, slope);
    }

    /**
     * The eight values of packet 1298 for the residuals the model leaves on these samples: mean, standard and max
     * deviation of position (m, norm of x y z) and rotation (rad, norm of rx ry rz), the mean reference distance error
     * (m) and its tolerance.
     */
    private static double[] statistics(List<Sample> samples, Model model) {
        int n = samples.size();
        double[] position = new double[n];
        double[] rotation = new double[n];
        double reference = 0;
        for (int i = 0; i < n; i++) {
            Sample s = samples.get(i);
            double[] r = new double[TRUE_OFFSET.length];
            for (int c = 0; c < r.length; c++) {
                r[c] = s.deviation()[c] - model.offset()[c] - model.slope()[c] * s.x();
            }
            position[i] = Math.sqrt(r[0] * r[0] + r[1] * r[1] + r[2] * r[2]);
            rotation[i] = Math.sqrt(r[3] * r[3] + r[4] * r[4] + r[5] * r[5]);
            reference += r[6] / n;
        }
        return new double[] {mean(position), mean(rotation), std(position), std(rotation), max(position), max(rotation),
            reference, REFERENCE_TOLERANCE};
    }

    private static double mean(double[] values) {
        return Arrays.stream(values).average().orElse(0);
    }

    private static double std(double[] values) {
        if (values.length < 2) {
            return 0;
        }
        double mean = mean(values);
        return Math.sqrt(Arrays.stream(values).map(v -> (v - mean) * (v - mean)).sum() / (values.length - 1));
    }

    private static double max(double[] values) {
        return Arrays.stream(values).max().orElse(0);
    }

    private void writeResultFile(boolean robot1, boolean robot2) throws IOException {
        StringBuilder text = new StringBuilder("# calibrationBackend stand-in: dual robot calibration, saved "
                + LocalDateTime.now() + "\n");
        text.append("robots\t").append(host1).append('\t').append(host2).append('\n');
        text.append("measurements\t").append(samples.size()).append('\n');
        text.append("calibration result\t").append(Arrays.toString(calibrationResult)).append('\n');
        text.append("control result\t").append(Arrays.toString(controlResult)).append('\n');
        for (int robot = 1; robot <= 2; robot++) {
            if (robot == 1 ? robot1 : robot2) {
                text.append("robot ").append(robot).append(" correction offset\t")
                        .append(Arrays.toString(appliedModel.offset())).append('\n');
                text.append("robot ").append(robot).append(" correction slope\t")
                        .append(Arrays.toString(appliedModel.slope())).append('\n');
            }
        }
        File parent = resultFile.getAbsoluteFile().getParentFile();
        parent.mkdirs();
        Files.writeString(resultFile.toPath(), text, StandardCharsets.UTF_8);
    }
}
