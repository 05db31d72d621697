// Stand-in for the calibration backend: the program-correction key pairs and places, kept in a data file.
package standin.backend;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A key pair maps a waypoint configuration q1 of robot 1 (the robot a program was made on, at place 1) to the
 * configuration q2 reteached on robot 2 at place 2. A robot is its merged kinematics checksum and serial number.
 * <p>
 * Data file (UTF-8 text, one record a line, fields separated by tabs; in text fields a tab, a line feed, a carriage
 * return and a backslash are written as \t, \n, \r and \\; arrays are doubles separated by spaces, as
 * Double.toString writes them):
 * <pre>
 * place  CHECKSUM  SERIAL  PLACE
 * pair   CHECKSUM1 SERIAL1 PLACE1 CHECKSUM2 SERIAL2 PLACE2 Q1 Q2 CTP NAME
 * </pre>
 * Lines starting with # are comments.
 */
final class KeyPairStore {
    static final String FILE_NAME = "programCorrection.txt";
    /** A configuration farther than this (joint-space distance, rad) from every key is not corrected. */
    static final double MAX_KEY_DISTANCE = 1.0;
    private static final double SAME_CONFIGURATION = 1e-9;

    record RobotId(int checksum, String serial) {
        @Override
        public String toString() {
            return serial + "/" + checksum;
        }
    }

    static final class KeyPair {
        RobotId robot1;
        String place1;
        RobotId robot2;
        String place2;
        double[] q1;
        double[] q2;
        String name = "";
        double[] ctp = new double[0];

        boolean sameKey(RobotId r1, String p1, RobotId r2, String p2) {
            return robot1.equals(r1) && place1.equals(p1) && robot2.equals(r2) && place2.equals(p2);
        }
    }

    private final File file;
    private final Map<RobotId, Set<String>> places = new LinkedHashMap<>();
    private final List<KeyPair> pairs = new ArrayList<>();

    KeyPairStore(File file) {
        this.file = file;
    }

    File file() {
        return file;
    }

    int pairCount() {
        return pairs.size();
    }

    void addPlace(RobotId robot, String place) {
        places.computeIfAbsent(robot, r -> new LinkedHashSet<>()).add(place);
    }

    /** Removes the place of that robot and every key pair at that place of that robot; returns their number. */
    int removePlace(RobotId robot, String place) {
        Set<String> robotPlaces = places.get(robot);
        if (robotPlaces != null) {
            robotPlaces.remove(place);
        }
        int before = pairs.size();
        pairs.removeIf(p -> p.robot1.equals(robot) && p.place1.equals(place)
                || p.robot2.equals(robot) && p.place2.equals(place));
        return before - pairs.size();
    }

    String[] places(RobotId robot) {
        return places.getOrDefault(robot, Set.of()).toArray(new String[0]);
    }

    /** Stores the pair, replacing the one with the same robots, places and q1. */
    void addPair(KeyPair pair) {
        KeyPair old = find(pair.robot1, pair.place1, pair.robot2, pair.place2, pair.q1);
        if (old != null) {
            pairs.remove(old);
        }
        pairs.add(pair);
        addPlace(pair.robot1, pair.place1);
        addPlace(pair.robot2, pair.place2);
    }

    boolean removePair(KeyPair pair) {
        KeyPair old = find(pair.robot1, pair.place1, pair.robot2, pair.place2, pair.q1);
        return old != null && pairs.remove(old);
    }

    KeyPair find(RobotId robot1, String place1, RobotId robot2, String place2, double[] q1) {
        for (KeyPair pair : pairs) {
            if (pair.sameKey(robot1, place1, robot2, place2) && distance(pair.q1, q1) <= SAME_CONFIGURATION) {
                return pair;
            }
        }
        return null;
    }

    /** The stored pairs whose robot 2 is the given robot, grouped by robot pair and places, in storing order. */
    List<List<KeyPair>> keyMap(RobotId robot2) {
        Map<List<Object>, List<KeyPair>> groups = new LinkedHashMap<>();
        for (KeyPair pair : pairs) {
            if (pair.robot2.equals(robot2)) {
                groups.computeIfAbsent(List.of(pair.robot1, pair.place1, pair.robot2, pair.place2),
                        k -> new ArrayList<>()).add(pair);
            }
        }
        return new ArrayList<>(groups.values());
    }

    /**
     * Each configuration moved by the joint offset q2 - q1 of the nearest key pair of that robot pair and places,
     * or all NaN (undefined) when no key lies within MAX_KEY_DISTANCE.
     */
    double[][] correct(RobotId robot1, String place1, RobotId robot2, String place2, double[][] configurations) {
        double[][] corrected = new double[configurations.length][];
        for (int i = 0; i < configurations.length; i++) {
            double[] q = configurations[i];
            KeyPair nearest = null;
            double best = Double.POSITIVE_INFINITY;
            for (KeyPair pair : pairs) {
                double d = pair.sameKey(robot1, place1, robot2, place2) ? distance(pair.q1, q) : Double.NaN;
                if (d < best) {
                    best = d;
                    nearest = pair;
                }
            }
            corrected[i] = new double[q.length];
            for (int j = 0; j < q.length; j++) {
                corrected[i][j] = nearest != null && best <= MAX_KEY_DISTANCE && j < nearest.q1.length && j < nearest.q2.length
                        ? q[j] + nearest.q2[j] - nearest.q1[j] : Double.NaN;
            }
        }
        return corrected;
    }

    /** Euclidean joint-space distance; infinite for configurations of different length. */
    static double distance(double[] a, double[] b) {
        if (a.length != b.length) {
            return Double.POSITIVE_INFINITY;
        }
        double sum = 0;
        for (int i = 0; i < a.length; i++) {
            sum += (a[i] - b[i]) * (a[i] - b[i]);
        }
        return Math.sqrt(sum);
    }

    // ---------------------------------------------------------------- data file

    void load() {
        if (!file.isFile()) {
            CalibrationBackend.log("no program correction data yet (" + file + ")");
            return;
        }
        List<String> lines;
        try {
            lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            CalibrationBackend.log("cannot read " + file + ": " + e);
            return;
        }
        int lineNumber = 0;
        for (String line : lines) {
            lineNumber++;
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split("\t", -1);
            try {
                if (f[0].equals("place") && f.length == 4) {
                    addPlace(new RobotId(Integer.parseInt(f[1]), unescape(f[2])), unescape(f[3]));
                } else if (f[0].equals("pair") && f.length == 11) {
                    KeyPair pair = new KeyPair();
                    pair.robot1 = new RobotId(Integer.parseInt(f[1]), unescape(f[2]));
                    pair.place1 = unescape(f[3]);
                    pair.robot2 = new RobotId(Integer.parseInt(f[4]), unescape(f[5]));
                    pair.place2 = unescape(f[6]);
                    pair.q1 = doubles(f[7]);
                    pair.q2 = doubles(f[8]);
                    pair.ctp = doubles(f[9]);
                    pair.name = unescape(f[10]);
                    addPair(pair);
                } else {
                    throw new IllegalArgumentException("unknown record");
                }
            } catch (RuntimeException e) {
                CalibrationBackend.log(file + ":" + lineNumber + ": skipped (" + e.getMessage() + ")");
            }
        }
        CalibrationBackend.log("read " + pairs.size() + " key pairs and the places of " + places.size()
                + " robots from " + file);
    }

    void save() throws IOException {
        StringBuilder text = new StringBuilder("# calibrationBackend stand-in: program correction data"
                + " (see KeyPairStore for the format)\n");
        for (Map.Entry<RobotId, Set<String>> robot : places.entrySet()) {
            for (String place : robot.getValue()) {
                text.append("place\t").append(robot.getKey().checksum()).append('\t')
                        .append(escape(robot.getKey().serial())).append('\t').append(escape(place)).append('\n');
            }
        }
        for (KeyPair p : pairs) {
            text.append("pair\t").append(p.robot1.checksum()).append('\t').append(escape(p.robot1.serial()))
                    .append('\t').append(escape(p.place1)).append('\t').append(p.robot2.checksum()).append('\t')
                    .append(escape(p.robot2.serial())).append('\t').append(escape(p.place2)).append('\t')
                    .append(text(p.q1)).append('\t').append(text(p.q2)).append('\t').append(text(p.ctp)).append('\t')
                    .append(escape(p.name)).append('\n');
        }
        File parent = file.getAbsoluteFile().getParentFile();
        parent.mkdirs();
        File temp = new File(parent, file.getName() + ".tmp");
        Files.writeString(temp.toPath(), text, StandardCharsets.UTF_8);
        Files.move(temp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
    }

    private static String text(double[] values) {
        StringBuilder s = new StringBuilder();
        for (double v : values) {
            s.append(s.length() > 0 ? " " : "").append(v);
        }
        return s.toString();
    }

    private static double[] doubles(String text) {
        return text.isEmpty() ? new double[0]
                : Arrays.stream(text.split(" ")).mapToDouble(Double::parseDouble).toArray();
    }

    private static String escape(String s) {
        return s.replace("\\", "\\\\").replace("\t", "\\t").replace("\n", "\\n").replace("\r", "\\r");
    }

    private static String unescape(String s) {
        StringBuilder out = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\' && i + 1 < s.length()) {
                char n = s.charAt(++i);
                out.append(n == 't' ? '\t' : n == 'n' ? '\n' : n == 'r' ? '\r' : n);
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }
}
