/*
 * Swing tree node holding two place strings; its tree label shows only the first place, so the
 * second is reachable only through getRobotPlace2.
 */
package com.ur.polyscope.calibration;

import javax.swing.tree.DefaultMutableTreeNode;

public class ProgramTransOverviewPlaceNode extends DefaultMutableTreeNode implements Cloneable {

    private String robotPlace1 = "";
    private String robotPlace2 = "";

    public ProgramTransOverviewPlaceNode(String robotPlace1, String robotPlace2) {
        super();
        this.robotPlace1 = robotPlace1;
        this.robotPlace2 = robotPlace2;
    }

    @Override
    public String toString() {
        // String.format writes "null" here if the constructor was given a null first place.
        return String.format("Installation: %s", robotPlace1);
    }

    public String getRobotPlace1() {
        return robotPlace1;
    }

    public String getRobotPlace2() {
        return robotPlace2;
    }

}
