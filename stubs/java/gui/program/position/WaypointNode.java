// Stand-in for the host program (PolyScope): a waypoint of a program (joint angles and tool pose).
package gui.program.position;

import com.ur.monitor.model.JointPositionVector;
import com.ur.polyscope.program.nodes.AbstractProgramNode;
import com.ur.polyscope.program.nodes.move.PositionNodeType;
import com.ur.polyscope.program.nodes.move.PositionType;

import javax.vecmath.Point3d;

public class WaypointNode extends AbstractProgramNode {
    private String name;
    private PositionNodeType positionNodeType = PositionNodeType.FIXED;
    private PositionType positionType = PositionType.POSE;
    private JointPositionVector jointPositionVector = new JointPositionVector();
    private Point3d toolPosition;
    private Point3d toolAxisAngle;

    public WaypointNode(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public PositionNodeType getPositionNodeType() {
        return positionNodeType;
    }

    public void setPositionNodeType(PositionNodeType positionNodeType) {
        this.positionNodeType = positionNodeType;
    }

    /** The node that defines how the robot moves to this waypoint: in the stand-in the waypoint itself. */
    public WaypointNode getMotionDefiningNode() {
        return this;
    }

    public PositionType getPositionType() {
        return positionType;
    }

    public void setPositionType(PositionType positionType) {
        this.positionType = positionType;
    }

    /** The waypoint's own joint angles (changed in place by callers), undefined (NaN) when it has no position. */
    public JointPositionVector getJointPositionVector() {
        return jointPositionVector;
    }

    /** Tool position (m) of the waypoint, or null when not known. */
    public Point3d getToolPosition() {
        return toolPosition;
    }

    /** Tool orientation (axis-angle, rad) of the waypoint, or null when not known. */
    public Point3d getToolAxisAngle() {
        return toolAxisAngle;
    }

    public void setPosition(JointPositionVector joints, Point3d position, Point3d axisAngle) {
        jointPositionVector = joints == null ? new JointPositionVector() : new JointPositionVector(joints);
        toolPosition = position == null ? null : new Point3d(position);
        toolAxisAngle = axisAngle == null ? null : new Point3d(axisAngle);
    }

    /**
     * Makes this a relative waypoint starting from the given position (not kept: nothing here reads it); as in the
     * host, the waypoint's own position stays undefined until it is taught in the move screen.
     */
    public void setRelativeFromPosition(JointPositionVector joints, Point3d position, Point3d axisAngle) {
        positionNodeType = PositionNodeType.RELATIVE;
    }

    public boolean isUndefined() {
        return jointPositionVector.isUndefined();
    }

    @Override
    public boolean isDefined() {
        return !isUndefined();
    }

    @Override
    public String toString() {
        return name;
    }
}
