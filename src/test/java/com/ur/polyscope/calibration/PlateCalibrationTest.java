/*
 * Builds a fresh CalibrationTreeContainer with a ProgramContainerNode under a BasicTreeNode, loads
 * .urp text written to the programs folder, and checks which node kind each waypoint becomes. One
 * test then shows a point's card, teaches a new joint position through the move tab, and decodes
 * field by field the packet CalibCommProtocol writes for the test points. The robot's joints are
 * saved in setUp and restored in tearDown because teaching jogs the robot.
 */
package com.ur.polyscope.calibration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.google.inject.Injector;
import com.ur.monitor.model.JointPositionVector;
import com.ur.move.MoveTab;
import com.ur.polyscope.calibration.communication.CalibCommProtocol;
import com.ur.swing.flippable.FlipManager;

import java.awt.Component;
import java.awt.Container;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.JLabel;
import javax.vecmath.Point3d;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import standin.ThisRobot;

/** Plate calibration: a program's fixed waypoints become correspondence points that are taught and sent. */
public class PlateCalibrationTest {
    /**
     * Denavit-Hartenberg rows for the program's robot. At zero joints they give the flange
     * position the card shows: x = -0.425 - 0.3922 = -0.8172, y = -(0.1333 + 0.0996) = -0.2329, z
     * = 0.1625 - 0.0997 = 0.0628, each printed rounded to two places.
     */
    private static final String UR5E_KINEMATICS = "kinematics.a=0,-0.425,-0.3922,0,0,0\n"
            + "kinematics.d=0.1625,0,0,0.1333,0.0997,0.0996\n"
            + "kinematics.alpha=1.5707963267948966,0,0,1.5707963267948966,-1.5707963267948966,0\n"
            + "kinematics.deltaTheta=0,0,0,0,0,0\n";
    /**
     * Joint angles in radians that the move tab is jogged to. They come back on the card and as
     * the new position in the packet.
     */
    private static final double[] TAUGHT = {0.15, -1.1, 1.25, -1.5, -1.6, 0.25};

    private Injector injector;
    private JointPositionVector robotJoints;
    private BasicTreeNode root;
    private ProgramContainerNode container;

    @Before
    public void setUp() throws Exception {
        injector = HostFixture.start();
        robotJoints = ThisRobot.get().getJointPositions();
        HostFixture.program("default.installation", "name=default\ntcp=0,0,0,0,0,0\n");
        root = new BasicTreeNode();
        // Makes this root the static tree named plate. The container is added under it, so
        // getTestpoints later searches the same tree.
        CalibrationTreeContainer.newInstance(root, "plate");
        container = new ProgramContainerNode();
        CalibrationTreeContainer.getInstance().addNode(container, root);
    }

    @After
    public void tearDown() {
        ThisRobot.get().moveTo(robotJoints);
        CalibrationTreeContainer.setInstance(null);
        HostFixture.stop(injector);
    }

    @Test
    public void fixedWaypointsBecomePointsThatAreTaughtNumberedAndSent() throws Exception {
        // Three waypoints: a fixed pose, a relative pose and fixed joints. Only the fixed ones
        // become correspondence points.
        File program = HostFixture.program("plate_calibration.urp", "name=plate\n" + UR5E_KINEMATICS
                + "waypoint=Home;fixed;pose;0.1,-1.2,1.3,-1.5,-1.6,0.2\n"
                + "waypoint=Above;relative;pose;0,0,0,0,0,0\n"
                + "waypoint=Corner;fixed;joints;0,0,0,0,0,0\n");

        // 0 means the program loaded; the other test expects -1 without kinematics and -2 for a
        // missing file.
        assertEquals(0, container.loadProgram(program));
        assertEquals(3, container.getChildCount());
        assertTrue(container.getChildAt(0) instanceof ProgramCorrespondencePointNode);
        // The relative waypoint still gets a child node, so child indexes follow the program's
        // waypoint order.
        assertTrue(container.getChildAt(1) instanceof NotAFixedWaypointNode);
        ProgramCorrespondencePointNode corner = (ProgramCorrespondencePointNode) container.getChildAt(2);

        ProgramCorrespondencePointCard card = injector.getInstance(ProgramCorrespondencePointCard.class);
        FlipManager flipManager = FlipManager.getInstance();
        HostFixture.run(() -> flipManager.show(card, corner));
        // UR5e at zero joints: base to flange x = a2 + a3, y = -(d4 + d6), z = d1 - d5; turned 90 deg about x
        assertTrue(labels(card).contains("[ -0.82, -0.23, 0.06 ]"));
        // Rotation as an axis-angle vector: 90 degrees about x gives pi/2, printed as 1.57.
        assertTrue(labels(card).contains("[ 1.57, 0.00, 0.00 ]"));
        // Corner's stored joints, all zero as written in the program.
        assertTrue(labels(card).contains("0.00, 0.00, 0.00, 0.00, 0.00, 0.00"));

        HostFixture.press(card, "Teach new position");
        // Teaching flips to the move tab. Jog and ok run in one Swing task, and the assertion
        // below checks that the flow returns to the card.
        MoveTab moveTab = (MoveTab) flipManager.getCurrentScreen();
        HostFixture.run(() -> {
            moveTab.jog(new JointPositionVector(TAUGHT));
            moveTab.ok();
        });
        assertSame(card, flipManager.getCurrentScreen());
        // back re-enters the card with null; its host (a node tab) enters it again with the selected point
        HostFixture.run(() -> card.enter(corner));
        assertTrue(labels(card).contains("0.15, -1.10, 1.25, -1.50, -1.60, 0.25"));

        Vector<ProgramCorrespondencePointNode> testpoints = CalibrationTreeContainer.getInstance().getTestpoints();
        // The list holds Corner alone, and its indexNumber of 1 is the number sent in the packet.
        assertEquals(Arrays.asList(corner), testpoints);
        assertEquals(1, corner.indexNumber);

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // One parameter group holding the single name d, written to memory instead of a socket.
        Vector<Vector<String>> parameters = new Vector<>(Arrays.asList(new Vector<>(Arrays.asList("d"))));
        CalibCommProtocol.sendPacketWithSelectedParametersAndTestNodes(1537, parameters, testpoints, new DataOutputStream(bytes));
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
        // The header: the packet type is read back, then two ints that are both 1, then the
        // parameter name.
        assertEquals(Arrays.asList(1537, 1, 1), Arrays.asList(CalibCommProtocol.receiveInt(in), CalibCommProtocol.receiveInt(in), CalibCommProtocol.receiveInt(in)));
        assertEquals("d", CalibCommProtocol.receiveString(in));
        // An int and a byte read directly from the stream, not through CalibCommProtocol.
        assertEquals(1, in.readInt());
        assertEquals(0x0F, in.readByte());
        // Then, for the point: index, name, old joints, four 3-vectors of which the last two are
        // zero, and the taught joints.
        assertEquals(1, CalibCommProtocol.receiveInt(in));
        assertEquals("Corner", CalibCommProtocol.receiveString(in));
        assertEquals(corner.getOldJointPosition(), new JointPositionVector(CalibCommProtocol.receiveDoubleArray(in)));
        double[][] points = new double[4][];
        for (int i = 0; i < 4; i++) {
            points[i] = CalibCommProtocol.receiveDoubleArray(in);
        }
        // Point3d equality compares x, y and z exactly, so the sent values must equal the node's
        // getters exactly.
        assertEquals(Arrays.asList(corner.getToolPosition(), corner.getToolAxisAngle(), new Point3d(), new Point3d()),
                Arrays.asList(new Point3d(points[0]), new Point3d(points[1]), new Point3d(points[2]), new Point3d(points[3])));
        assertEquals(new JointPositionVector(TAUGHT), new JointPositionVector(CalibCommProtocol.receiveDoubleArray(in)));
        assertEquals(1, CalibCommProtocol.receiveInt(in));
        // available of 0 shows that nothing follows the trailing int.
        assertEquals(0, in.available());
    }

    @Test
    public void programWithoutKinematicsOrUnreadableIsReportedAndAddsNothing() throws Exception {
        // Has no kinematics lines, so loading returns -1 and adds no children.
        File program = HostFixture.program("plate_no_kinematics.urp", "name=plate\nwaypoint=Home;fixed;pose;0,0,0,0,0,0\n");

        assertEquals(-1, container.loadProgram(program));
        assertEquals(0, container.getChildCount());
        // A file that does not exist gives -2.
        assertEquals(-2, container.loadProgram(new File(program.getParentFile(), "plate_missing.urp")));
    }

    /**
     * Joins the texts of direct JLabel children with '|' for contains checks; labels nested deeper
     * are not read.
     */
    private static String labels(Container container) throws Exception {
        return HostFixture.get(() -> {
            StringBuilder texts = new StringBuilder();
            for (Component component : container.getComponents()) {
                if (component instanceof JLabel) {
                    texts.append(((JLabel) component).getText()).append('|');
                }
            }
            return texts.toString();
        });
    }
}
