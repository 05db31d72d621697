// Stand-in for the host program (PolyScope): the plain text format of the stand-in's program (.urp) and installation files.
package standin;

import com.ur.monitor.model.JointPositionVector;
import com.ur.polyscope.installation.Installation;
import com.ur.polyscope.internaltcp.domain.TCPSettings;
import com.ur.polyscope.program.ProgramComponent;
import com.ur.polyscope.program.ProgramLoadingContext;
import com.ur.polyscope.program.nodes.move.PositionNodeType;
import com.ur.polyscope.program.nodes.move.PositionType;
import com.ur.polyscope.robot.configuration.kinematics.KinematicsCalibration;
import com.ur.polyscope.robot.configuration.robotidentification.RobotIdentification;
import com.ur.polyscope.tcp.TCP;
import com.ur.polyscope.valueobjects.value.ToolPosition;
import com.ur.view.variables.domain.VariableLookupService;

import gui.program.EntityFactory;
import gui.program.FileManagementProgramComponent;
import gui.program.InitVariablesNode;
import gui.program.MainProgram;
import gui.program.ProgramMetaDataComponent;
import gui.program.ProgramRootNode;
import gui.program.calibration.KinematicDataComponent;
import gui.program.position.WaypointNode;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;
import java.util.function.Function;

/**
 * Program and installation files, read and written in one place.
 * <pre>
 * Program file: UTF-8 "key=value" lines, "#" comments, waypoints in program order:
 *   name=pick
 *   installation=default.installation                (file beside the program, or a path relative to it)
 *   serial=20205000001                                (robot the program was made on; optional)
 *   kinematics.a / .d / .alpha / .deltaTheta=6 values (optional, all four or none: the program's kinematics)
 *   kinematics.checksums=6 ints                       (optional)
 *   waypoint=NAME;fixed|relative;pose|joints;J1,...,J6 (rad)   or   waypoint=NAME;fixed|relative;undefined
 * Installation file: name=NAME and tcp=x,y,z,rx,ry,rz (m, rad).
 * </pre>
 */
public final class ProgramFileFormat {
    private static final String[] KINEMATICS_KEYS = {"kinematics.a", "kinematics.d", "kinematics.alpha", "kinematics.deltaTheta"};
    private static final String CHECKSUMS_KEY = "kinematics.checksums";

    private ProgramFileFormat() {
    }

    /** Reads a program file into a program tree (main program with its waypoints, and the program's components). */
    public static ProgramRootNode read(File programFile) throws IOException {
        ProgramLoadingContext.loadStarted();
        try {
            Map<String, String> values = new LinkedHashMap<>();
            List<String> waypoints = new ArrayList<>();
            for (String[] line : readKeyValues(programFile)) {
                if (line[0].equals("waypoint")) {
                    waypoints.add(line[1]);
                } else {
                    values.put(line[0], line[1]);
                }
            }
            File directory = programFile.getAbsoluteFile().getParentFile();

            FileManagementProgramComponent files = new FileManagementProgramComponent();
            files.setProgramFile(programFile.getAbsoluteFile());
            File installationFile = new File(directory, values.getOrDefault("installation", "default.installation"));
            files.setInstallation(installationFile.getName(), installationFile.getParentFile());
            KinematicDataComponent kinematicData = new KinematicDataComponent();
            kinematicData.setKinematics(kinematics(values::get, null));
            ProgramMetaDataComponent metaData = new ProgramMetaDataComponent();
            String serial = values.get("serial");
            metaData.setRobotIdentification(serial == null || serial.isBlank() ? null : new RobotIdentification(serial));

            Set<ProgramComponent> components = new LinkedHashSet<>(List.of(files, kinematicData, metaData));
            EntityFactory entityFactory = new EntityFactory();
            MainProgram mainProgram = entityFactory.createMainProgram();
            ProgramRootNode program = new ProgramRootNode(components, new VariableLookupService(), mainProgram, null,
                    Collections.emptySet(), null, null, new InitVariablesNode());
            String fileName = programFile.getName();
            program.setName(values.getOrDefault("name", fileName.endsWith(".urp") ? fileName.substring(0, fileName.length() - 4) : fileName));
            for (String waypoint : waypoints) {
                mainProgram.add(waypoint(waypoint, entityFactory, programFile));
            }
            return program;
        } finally {
            ProgramLoadingContext.loadEnded();
        }
    }

    private static WaypointNode waypoint(String text, EntityFactory entityFactory, File programFile) throws IOException {
        String[] fields = text.split(";", -1);
        if (fields.length < 3) {
            throw new IOException("Bad waypoint in " + programFile + ": " + text);
        }
        WaypointNode waypoint = entityFactory.createWaypointNode();
        waypoint.setName(fields[0].trim());
        waypoint.setPositionNodeType(PositionNodeType.valueOf(fields[1].trim().toUpperCase()));
        if (fields.length == 3 && fields[2].trim().equals("undefined")) {
            return waypoint;
        }
        if (fields.length != 4) {
            throw new IOException("Bad waypoint in " + programFile + ": " + text);
        }
        waypoint.setPositionType(fields[2].trim().equals("joints") ? PositionType.JOINT_ANGLES : PositionType.valueOf(fields[2].trim().toUpperCase()));
        waypoint.setPosition(new JointPositionVector(doubles(fields[3], 6)), null, null);
        return waypoint;
    }

    /** Writes a program to the program file of its FileManagementProgramComponent. */
    public static void write(ProgramRootNode program) throws IOException {
        FileManagementProgramComponent files = program.getComponent(FileManagementProgramComponent.class);
        File programFile = files.getProgramFile();
        List<String> lines = new ArrayList<>();
        lines.add("# Program of the PolyScope stand-in");
        lines.add("name=" + program.getName());
        File installationFile = new File(files.getInstallationDirectory(),
                files.getInstallationFileName() + FileManagementProgramComponent.INSTALLATION_EXTENSION);
        File programDirectory = programFile.getAbsoluteFile().getParentFile();
        lines.add("installation=" + (programDirectory.equals(installationFile.getAbsoluteFile().getParentFile())
                ? installationFile.getName() : installationFile.getAbsolutePath()));
        ProgramMetaDataComponent metaData = program.getComponent(ProgramMetaDataComponent.class);
        if (metaData != null && metaData.getRobotIdentification() != null) {
            lines.add("serial=" + metaData.getRobotIdentification().getSerialNumber().getSerialNumber());
        }
        KinematicDataComponent kinematicData = program.getComponent(KinematicDataComponent.class);
        if (kinematicData != null && kinematicData.getKinematics() != null) {
            lines.addAll(kinematicsLines(kinematicData.getKinematics()));
        }
        for (Enumeration<?> e = program.getMainProgram().preorderEnumeration(); e.hasMoreElements(); ) {
            Object node = e.nextElement();
            if (node instanceof WaypointNode) {
                lines.add("waypoint=" + waypointText((WaypointNode) node));
            }
        }
        Files.createDirectories(programDirectory.toPath());
        Files.write(programFile.toPath(), lines, StandardCharsets.UTF_8);
    }

    private static String waypointText(WaypointNode waypoint) {
        String text = waypoint.getName() + ";" + waypoint.getPositionNodeType().name().toLowerCase() + ";";
        if (waypoint.isUndefined()) {
            return text + "undefined";
        }
        String positionType = waypoint.getMotionDefiningNode().getPositionType() == PositionType.JOINT_ANGLES ? "joints" : "pose";
        return text + positionType + ";" + join(waypoint.getJointPositionVector().getJoints());
    }

    /** The kinematics.* lines of a kinematics calibration (the same keys are used in robot.properties). */
    public static List<String> kinematicsLines(KinematicsCalibration kinematics) {
        List<String> lines = new ArrayList<>();
        lines.add(KINEMATICS_KEYS[0] + "=" + join(kinematics.getA()));
        lines.add(KINEMATICS_KEYS[1] + "=" + join(kinematics.getD()));
        lines.add(KINEMATICS_KEYS[2] + "=" + join(kinematics.getAlpha()));
        lines.add(KINEMATICS_KEYS[3] + "=" + join(kinematics.getDeltaTheta()));
        if (kinematics.getJointChecksum() != null) {
            StringJoiner checksums = new StringJoiner(",");
            for (int each : kinematics.getJointChecksum()) {
                checksums.add(Integer.toString(each));
            }
            lines.add(CHECKSUMS_KEY + "=" + checksums);
        }
        return lines;
    }

    /**
     * The kinematics given by the kinematics.* keys; a missing key takes its value from the fallback, or, without
     * fallback, makes the result null (no kinematics). Checksums are null when not given (and not in the fallback).
     */
    public static KinematicsCalibration kinematics(Function<String, String> values, KinematicsCalibration fallback) {
        double[][] parameters = new double[4][];
        for (int i = 0; i < 4; i++) {
            String text = values.apply(KINEMATICS_KEYS[i]);
            if (text != null) {
                parameters[i] = doubles(text, 6);
            } else if (fallback != null) {
                parameters[i] = i == 0 ? fallback.getA() : i == 1 ? fallback.getD() : i == 2 ? fallback.getAlpha() : fallback.getDeltaTheta();
            } else {
                return null;
            }
        }
        String checksumsText = values.apply(CHECKSUMS_KEY);
        int[] checksums = fallback == null ? null : fallback.getJointChecksum();
        if (checksumsText != null) {
            String[] parts = checksumsText.split(",");
            if (parts.length != 6) {
                throw new IllegalArgumentException("6 comma separated checksums needed: " + checksumsText);
            }
            checksums = new int[6];
            for (int i = 0; i < 6; i++) {
                checksums[i] = Integer.parseInt(parts[i].trim());
            }
        }
        return new KinematicsCalibration(parameters[0], parameters[1], parameters[2], parameters[3], checksums);
    }

    /** Reads an installation file. */
    public static Installation readInstallation(File installationFile) throws IOException {
        Map<String, String> values = new LinkedHashMap<>();
        for (String[] line : readKeyValues(installationFile)) {
            values.put(line[0], line[1]);
        }
        String fileName = installationFile.getName();
        String name = values.getOrDefault("name", fileName.endsWith(FileManagementProgramComponent.INSTALLATION_EXTENSION)
                ? fileName.substring(0, fileName.length() - FileManagementProgramComponent.INSTALLATION_EXTENSION.length()) : fileName);
        String tcp = values.get("tcp");
        ToolPosition offset = new ToolPosition(tcp == null ? new double[6] : doubles(tcp, 6));
        return new Installation(name, new TCPSettings(new TCP(offset)));
    }

    /** The key=value lines of a file, without blank lines and # comments. */
    public static List<String[]> readKeyValues(File file) throws IOException {
        List<String[]> result = new ArrayList<>();
        // Reading with UTF-8 throws MalformedInputException, an IOException, on bytes that are not
        // valid UTF-8. A .urp program file as the host program saves it is gzip-compressed XML, so
        // it fails here instead of loading. Only the plain key=value text format described above
        // is read.
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            String trimmed = line.trim();
            if (trimmed.isEmpty() || trimmed.startsWith("#")) {
                continue;
            }
            int equals = trimmed.indexOf('=');
            if (equals < 0) {
                throw new IOException("Not a key=value line in " + file + ": " + line);
            }
            result.add(new String[] {trimmed.substring(0, equals).trim(), trimmed.substring(equals + 1).trim()});
        }
        return result;
    }

    /** Parses a comma separated list of exactly the given number of values. */
    public static double[] doubles(String text, int count) {
        String[] parts = text.split(",");
        if (parts.length != count) {
            throw new IllegalArgumentException(count + " comma separated values needed: " + text);
        }
        double[] values = new double[count];
        for (int i = 0; i < count; i++) {
            values[i] = Double.parseDouble(parts[i].trim());
        }
        return values;
    }

    public static String join(double[] values) {
        StringJoiner joiner = new StringJoiner(",");
        for (double each : values) {
            joiner.add(Double.toString(each));
        }
        return joiner.toString();
    }
}
