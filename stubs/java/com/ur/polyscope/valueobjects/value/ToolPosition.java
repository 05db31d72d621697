// Stand-in for the host program (PolyScope): a tool pose x, y, z (m), rx, ry, rz (axis-angle, rad).
package com.ur.polyscope.valueobjects.value;

import java.util.Arrays;

public final class ToolPosition {
    private final double[] values;

    public ToolPosition(double... values) {
        if (values == null || values.length != 6) {
            throw new IllegalArgumentException("a tool position has 6 values");
        }
        this.values = values.clone();
    }

    public double[] asArray() {
        return values.clone();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ToolPosition && Arrays.equals(values, ((ToolPosition) o).values);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(values);
    }

    @Override
    public String toString() {
        return Arrays.toString(values);
    }
}
