// Stand-in for the host program (PolyScope): conversions between poses (x, y, z, rotation vector) and transforms.
package com.ur.polyscope.viewfacade.visualizer;

import com.ur.monitor.model.Pose6d;

import javax.media.j3d.Transform3D;
import javax.vecmath.AxisAngle4d;
import javax.vecmath.Matrix3d;
import javax.vecmath.Vector3d;

public final class Pose6dTransformUtils {

    private static final double EPSILON = 1e-12;

    private Pose6dTransformUtils() {
    }

    public static Transform3D getTransform3D(Pose6d pose) {
        return getTransform3D(pose.toArray());
    }

    /** Pose x, y, z (m), rx, ry, rz (rotation vector, rad) as a transform. */
    public static Transform3D getTransform3D(double[] pose) {
        Matrix3d rotation = new Matrix3d();
        rotation.setIdentity();
        double angle = Math.sqrt(pose[3] * pose[3] + pose[4] * pose[4] + pose[5] * pose[5]);
        if (angle > EPSILON) {
            rotation.set(new AxisAngle4d(pose[3] / angle, pose[4] / angle, pose[5] / angle, angle));
        }
        return new Transform3D(rotation, new Vector3d(pose[0], pose[1], pose[2]), 1.0);
    }

    public static Pose6d getPose6d(Transform3D transform) {
        return new Pose6d(toPoseArray(transform));
    }

    /** Transform as x, y, z, rx, ry, rz; the rotation vector has its angle in [0, pi]. */
    public static double[] toPoseArray(Transform3D transform) {
        Matrix3d m = new Matrix3d();
        Vector3d t = new Vector3d();
        transform.get(m, t);
        // rotation matrix -> unit quaternion (w, x, y, z), branch on the largest diagonal term for stability
        double w;
        double x;
        double y;
        double z;
        double trace = m.m00 + m.m11 + m.m22;
        if (trace > 0) {
            double s = 2 * Math.sqrt(trace + 1);
            w = 0.25 * s;
            x = (m.m21 - m.m12) / s;
            y = (m.m02 - m.m20) / s;
            z = (m.m10 - m.m01) / s;
        } else if (m.m00 > m.m11 && m.m00 > m.m22) {
            double s = 2 * Math.sqrt(1 + m.m00 - m.m11 - m.m22);
            w = (m.m21 - m.m12) / s;
            x = 0.25 * s;
            y = (m.m01 + m.m10) / s;
            z = (m.m02 + m.m20) / s;
        } else if (m.m11 > m.m22) {
            double s = 2 * Math.sqrt(1 + m.m11 - m.m00 - m.m22);
            w = (m.m02 - m.m20) / s;
            x = (m.m01 + m.m10) / s;
            y = 0.25 * s;
            z = (m.m12 + m.m21) / s;
        } else {
            double s = 2 * Math.sqrt(1 + m.m22 - m.m00 - m.m11);
            w = (m.m10 - m.m01) / s;
            x = (m.m02 + m.m20) / s;
            y = (m.m12 + m.m21) / s;
            z = 0.25 * s;
        }
        if (w < 0) {
            w = -w;
            x = -x;
            y = -y;
            z = -z;
        }
        double sinHalf = Math.sqrt(x * x + y * y + z * z);
        double[] pose = {t.x, t.y, t.z, 0, 0, 0};
        if (sinHalf > EPSILON) {
            double angle = 2 * Math.atan2(sinHalf, w);
            pose[3] = x / sinHalf * angle;
            pose[4] = y / sinHalf * angle;
            pose[5] = z / sinHalf * angle;
        }
        return pose;
    }
}
