// Stand-in for the host program (PolyScope): the six joint angles of a robot (rad), NaN where unknown.
package com.ur.monitor.model;

import java.text.DecimalFormat;
import java.util.Arrays;

public class JointPositionVector {
    public static final int JOINTS = 6;

    private final double[] joints = new double[JOINTS];

    public JointPositionVector(JointPositionVector other) {
        System.arraycopy(other.joints, 0, joints, 0, JOINTS);
    }

    /** Takes the first six values; joints without a value are undefined (NaN). */
    public JointPositionVector(double... values) {
        Arrays.fill(joints, Double.NaN);
        System.arraycopy(values, 0, joints, 0, Math.min(values.length, JOINTS));
    }

    public double[] getJoints() {
        return joints.clone();
    }

    public double getJoint(int index) {
        return joints[index];
    }

    public void setJoint(int index, double value) {
        joints[index] = value;
    }

    public void scale(double factor) {
        for (int i = 0; i < JOINTS; i++) {
            joints[i] *= factor;
        }
    }

    public boolean isUndefined() {
        for (double joint : joints) {
            if (Double.isNaN(joint)) {
                return true;
            }
        }
        return false;
    }

    public String toString(DecimalFormat format) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < JOINTS; i++) {
            if (i > 0) {
                text.append(", ");
            }
            text.append(format.format(joints[i]));
        }
        return text.toString();
    }

    @Override
    public String toString() {
        return Arrays.toString(joints);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof JointPositionVector && Arrays.equals(joints, ((JointPositionVector) other).joints);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(joints);
    }
}
