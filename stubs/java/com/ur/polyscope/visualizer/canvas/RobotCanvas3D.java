// Stand-in for the host program (PolyScope): the 3D robot view; a blank panel here (no renderer draws what it is given).
package com.ur.polyscope.visualizer.canvas;

import com.ur.monitor.model.JointPositionVector;

import java.awt.Component;

import javax.swing.JPanel;

public class RobotCanvas3D {
    private final JPanel component = new JPanel();

    public void setDebugName(String debugName) {
        component.setName(debugName);
    }

    /** False: no 3D renderer behind this canvas. */
    public boolean isActualCanvas() {
        return false;
    }

    public void addNodeToScene(Object node) {
    }

    public Component getComponent() {
        return component;
    }

    public void setVisible(boolean visible) {
        component.setVisible(visible);
    }

    /** Runs the update at once (the real canvas queues it for its render thread). */
    public void addQueue(Runnable update) {
        update.run();
    }

    public void setRobotAttached(boolean robotAttached) {
    }

    public void setShadowRobotJointAngleVector(JointPositionVector jointPositions) {
    }

    public void setJointAngleVector(JointPositionVector jointPositions) {
    }
}
