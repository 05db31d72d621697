/*
 * Swing tree node pairing two robot identifications, each with its own int checksum. Its tree
 * label compares the two identities to tell a revision of this same robot from a transfer off
 * another robot. ProgramTransOverviewRoot nests these nodes under one another and then under
 * itself.
 */
package com.ur.polyscope.calibration;

import com.ur.polyscope.robot.configuration.robotidentification.RobotIdentification;

import javax.swing.tree.DefaultMutableTreeNode;

public class ProgramTransOverviewRobotPairNode extends DefaultMutableTreeNode implements Cloneable {

    private int checksum1 = 0;
    private int checksum2 = 0;
    private final RobotIdentification robotName1;
    private final RobotIdentification robotName2;

    public ProgramTransOverviewRobotPairNode(int checksum1, RobotIdentification robotName1, int checksum2,
            RobotIdentification robotName2) {
        super();
        this.checksum1 = checksum1;
        this.robotName1 = robotName1;
        this.checksum2 = checksum2;
        this.robotName2 = robotName2;
    }

    @Override
    public String toString() {
        // Calling equals on robotName1 throws if it is null. Equal identities give a fixed text
        // with no serial number; otherwise robotName1's own toString fills the SN slot.
        if (this.robotName1.equals(this.robotName2)) {
            return "Older revision to this robot";
        }
        return String.format("SN: %s robot to this robot", this.robotName1);
    }

    public int getChecksum1() {
        return checksum1;
    }

    public int getChecksum2() {
        return checksum2;
    }

    public RobotIdentification getRobotName1() {
        return robotName1;
    }

    public RobotIdentification getRobotName2() {
        return robotName2;
    }
}
