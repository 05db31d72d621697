/*
 * A Swing tree node holding two joint position vectors, a waypoint name and a double array, all
 * set at construction and read through getters.
 */
package com.ur.polyscope.calibration;

import com.ur.monitor.model.JointPositionVector;

import javax.swing.tree.DefaultMutableTreeNode;

public class ProgramTransOverviewKeyPairNode extends DefaultMutableTreeNode implements Cloneable {

    private JointPositionVector q1 = null;
    private JointPositionVector q2 = null;
    private String waypointName = null;
    private double[] ctp = null;

    public ProgramTransOverviewKeyPairNode(JointPositionVector q1, JointPositionVector q2, String waypointName, double[] ctp) {
        super();
        this.q1 = q1;
        this.q2 = q2;
        this.waypointName = waypointName;
        this.ctp = ctp;
    }

    public JointPositionVector getQ1() {
        return this.q1;
    }

    public JointPositionVector getQ2() {
        return this.q2;
    }

    /**
     * JTree's default rendering calls toString, so the node shows as its waypoint name.
     */
    @Override
    public String toString() {
        return this.waypointName;
    }

    /**
     * This returns the stored array itself, not a copy.
     */
    public double[] getCtp() {
        return this.ctp;
    }

}
