// Stand-in for the host program (PolyScope): checks that the robot is powered and running (the stand-in robot always is).
package com.ur.monitor.requirements;

public class RunningRobotRequirement {
    public boolean checkAndNotify() {
        return true;
    }
}
