// Stand-in for the host program (PolyScope): the kinematics calibration of a robot (DH parameters and joint checksums).
package com.ur.polyscope.robot.configuration.kinematics;

import com.ur.monitor.model.JointPositionVector;

import java.util.Arrays;

import javax.media.j3d.Transform3D;
import javax.vecmath.Matrix4d;

public final class KinematicsCalibration {
    private final double[] a;
    private final double[] d;
    private final double[] alpha;
    private final double[] deltaTheta;
    private final int[] jointChecksum;

    /** DH parameters of the six joints (m, rad); jointChecksum may be null (calibration without checksums). */
    public KinematicsCalibration(double[] a, double[] d, double[] alpha, double[] deltaTheta, int[] jointChecksum) {
        this.a = six(a, "a");
        this.d = six(d, "d");
        this.alpha = six(alpha, "alpha");
        this.deltaTheta = six(deltaTheta, "deltaTheta");
        if (jointChecksum != null && jointChecksum.length != 6) {
            throw new IllegalArgumentException("6 joint checksums needed, got " + jointChecksum.length);
        }
        this.jointChecksum = jointChecksum == null ? null : jointChecksum.clone();
    }

    private static double[] six(double[] values, String name) {
        if (values == null || values.length != 6) {
            throw new IllegalArgumentException("6 values needed for " + name);
        }
        return values.clone();
    }

    /** Forward kinematics, base to flange: per joint Rz(theta + deltaTheta) Tz(d) Tx(a) Rx(alpha). */
    public Transform3D getBaseToEnd(JointPositionVector joints) {
        Matrix4d result = new Matrix4d();
        result.setIdentity();
        for (int i = 0; i < 6; i++) {
            double theta = joints.getJoint(i) + deltaTheta[i];
            double ct = Math.cos(theta);
            double st = Math.sin(theta);
            double ca = Math.cos(alpha[i]);
            double sa = Math.sin(alpha[i]);
            Matrix4d link = new Matrix4d(
                    ct, -st * ca, st * sa, a[i] * ct,
                    st, ct * ca, -ct * sa, a[i] * st,
                    0, sa, ca, d[i],
                    0, 0, 0, 1);
            result.mul(link);
        }
        return new Transform3D(result);
    }

    public int getMergedChecksum() {
        return Arrays.hashCode(jointChecksum);
    }

    public int getMergedChecksumIfValid() {
        return jointChecksum == null ? 0 : getMergedChecksum();
    }

    public int[] getJointChecksum() {
        return jointChecksum == null ? null : jointChecksum.clone();
    }

    public double[] getDeltaTheta() {
        return deltaTheta.clone();
    }

    public double[] getD() {
        return d.clone();
    }

    public double[] getAlpha() {
        return alpha.clone();
    }

    public double[] getA() {
        return a.clone();
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof KinematicsCalibration)) {
            return false;
        }
        KinematicsCalibration other = (KinematicsCalibration) o;
        return Arrays.equals(a, other.a) && Arrays.equals(d, other.d) && Arrays.equals(alpha, other.alpha)
                && Arrays.equals(deltaTheta, other.deltaTheta) && Arrays.equals(jointChecksum, other.jointChecksum);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(new int[] {Arrays.hashCode(a), Arrays.hashCode(d), Arrays.hashCode(alpha),
                Arrays.hashCode(deltaTheta), Arrays.hashCode(jointChecksum)});
    }

    @Override
    public String toString() {
        return "KinematicsCalibration[a=" + Arrays.toString(a) + ", d=" + Arrays.toString(d) + ", alpha="
                + Arrays.toString(alpha) + ", deltaTheta=" + Arrays.toString(deltaTheta) + ", checksums="
                + Arrays.toString(jointChecksum) + "]";
    }
}
