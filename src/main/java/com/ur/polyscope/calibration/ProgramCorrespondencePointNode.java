/*
 * Tree node that wraps a program waypoint as a correspondence point and is displayed by
 * ProgramCorrespondencePointCard. The constructor runs forward kinematics with the program's
 * calibration on the waypoint's joints. It stores the resulting tool position and a rotation
 * vector, sets the taught joints to the same object as the old joints, and sets both offsets to
 * zero. Each setter calls somethingChanged only when the new value differs from the stored one, so
 * equal values cause no notification.
 */
package com.ur.polyscope.calibration;

import com.ur.monitor.model.JointPositionVector;
import com.ur.polyscope.robot.configuration.kinematics.KinematicsCalibration;
import com.ur.swing.CardPanel;

import gui.program.position.WaypointNode;

import javax.media.j3d.Transform3D;
import javax.vecmath.AxisAngle4d;
import javax.vecmath.Matrix3d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

public class ProgramCorrespondencePointNode extends RealNodeWrapperTreeNode {

    String name = "";
    Point3d toolPosition = null;
    /**
     * Rotation vector: the unit rotation axis scaled by the angle in radians, as computed in the
     * constructor.
     */
    Point3d toolAxisAngle = null;
    Point3d offsetPosition = null;
    Point3d offsetAxisAngle = null;
    JointPositionVector oldJointPosition = null;
    JointPositionVector teachedJointPosition = null;
    public transient int indexNumber = 0;
    /**
     * Residual error that the card displays in exponent notation. Being transient, it is skipped
     * by Java serialization, as is indexNumber.
     */
    public transient double error = 0d;

    public void setName(String name) {
        this.name = name;
    }

    public void setOldJointPosition(JointPositionVector oldJointPosition) {
        // A null current value always accepts the new one. Otherwise equals decides whether
        // anything changes.
        if (this.oldJointPosition == null || !this.oldJointPosition.equals(oldJointPosition)) {
            this.oldJointPosition = oldJointPosition;
            somethingChanged();
        }
    }

    public void setToolAxisAngle(Point3d toolAxisAngle) {
        if (this.toolAxisAngle == null || !this.toolAxisAngle.equals(toolAxisAngle)) {
            this.toolAxisAngle = toolAxisAngle;
            somethingChanged();
        }
    }

    public void setToolPosition(Point3d toolPosition) {
        if (this.toolPosition == null || !this.toolPosition.equals(toolPosition)) {
            this.toolPosition = toolPosition;
            somethingChanged();
        }
    }

    public void setTeachedJointPosition(JointPositionVector newJointPosition) {
        // A copy is stored, so after a change the taught vector is a different object from the old
        // one, which is what isTeached tests. Teaching joints equal to the current taught ones
        // stores nothing and sends no notification.
        JointPositionVector jv = new JointPositionVector(newJointPosition);
        if (!teachedJointPosition.equals(jv)) {
            teachedJointPosition = jv;
            somethingChanged();
        }
    }

    public Point3d getOffsetAxisAngle() {
        return offsetAxisAngle;
    }

    public void setOffsetAxisAngle(Point3d offsetAxisAngle) {
        if (!this.offsetAxisAngle.equals(offsetAxisAngle)) {
            this.offsetAxisAngle = offsetAxisAngle;
            somethingChanged();
        }
    }

    public Point3d getOffsetPosition() {
        return offsetPosition;
    }

    public void setOffsetPosition(Point3d offsetPosition) {
        // A null argument is ignored.
        if (offsetPosition != null && !this.offsetPosition.equals(offsetPosition)) {
            this.offsetPosition = offsetPosition;
            somethingChanged();
        }
    }

    public JointPositionVector getTeachedJointPosition() {
        return teachedJointPosition;
    }

    public JointPositionVector getOldJointPosition() {
        return oldJointPosition;
    }

    public String getName() {
        return name;
    }

    public Point3d getToolAxisAngle() {
        return toolAxisAngle;
    }

    public Point3d getToolPosition() {
        return toolPosition;
    }

    public ProgramCorrespondencePointNode(WaypointNode wp, KinematicsCalibration parametersFromTheProgram) {
        super(wp);

        name = wp.toString();
        oldJointPosition = wp.getJointPositionVector();
        // Base-to-end transform of the program's kinematics calibration at the waypoint's joints.
        Transform3D end = parametersFromTheProgram.getBaseToEnd(oldJointPosition);

        Matrix3d rot = new Matrix3d();
        Vector3d pos = new Vector3d();
        // Splits the transform into its rotation matrix and its translation. The translation
        // becomes the tool position.
        end.get(rot, pos);
        toolPosition = new Point3d(pos);

        AxisAngle4d rot4D = new AxisAngle4d();
        rot4D.set(rot);

        // For example, a 90° rotation about z gives axis (0, 0, 1) and angle π/2, which stores (0,
        // 0, 1.5708).
        toolAxisAngle = new Point3d(rot4D.x * rot4D.angle, rot4D.y * rot4D.angle, rot4D.z * rot4D.angle);

        // The same object as the old joints, so isTeached stays false until
        // setTeachedJointPosition stores a differing copy.
        teachedJointPosition = oldJointPosition;

        offsetPosition = new Point3d(0, 0, 0);
        offsetAxisAngle = new Point3d(0, 0, 0);
    }

    @Override
    public String toString() {
        return name;
    }

    @Override
    public Class<? extends CardPanel> getCardClass() {
        return ProgramCorrespondencePointCard.class;
    }

    public boolean isTeached() {
        // Compares references, not values, so a point counts as taught only after
        // setTeachedJointPosition has replaced the initial shared object.
        return oldJointPosition != teachedJointPosition;
    }
}
