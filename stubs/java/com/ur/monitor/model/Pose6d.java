// Stand-in for the host program (PolyScope): a pose x, y, z (m) and rotation vector rx, ry, rz (rad).
package com.ur.monitor.model;

import java.util.Arrays;

public class Pose6d {
    private final double[] values = new double[6];

    public Pose6d(double[] values) {
        System.arraycopy(values, 0, this.values, 0, Math.min(values.length, 6));
    }

    public double[] toArray() {
        return values.clone();
    }

    @Override
    public String toString() {
        return Arrays.toString(values);
    }
}
