// Stand-in for the host program (PolyScope): the 3D robot view; a blank panel here (no renderer), it keeps what it is given.
package com.ur.polyscope.visualizer.canvas;

import com.ur.monitor.model.JointPositionVector;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

public class RobotCanvas3D {
    private final JPanel component = new JPanel();
    private final List<Object> sceneNodes = new ArrayList<>();
    private String debugName;
    private boolean robotAttached;
    private JointPositionVector jointAngleVector;
    private JointPositionVector shadowRobotJointAngleVector;

    public RobotCanvas3D() {
    }

    public void setDebugName(String debugName) {
        this.debugName = debugName;
        component.setName(debugName);
    }

    public String getDebugName() {
        return debugName;
    }

    /** False: no 3D renderer behind this canvas. */
    public boolean isActualCanvas() {
        return false;
    }

    public void addNodeToScene(Object node) {
        sceneNodes.add(node);
    }

    public List<Object> getSceneNodes() {
        return sceneNodes;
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
        this.robotAttached = robotAttached;
    }

    public boolean isRobotAttached() {
        return robotAttached;
    }

    public void setShadowRobotJointAngleVector(JointPositionVector jointPositions) {
        this.shadowRobotJointAngleVector = jointPositions;
    }

    public JointPositionVector getShadowRobotJointAngleVector() {
        return shadowRobotJointAngleVector;
    }

    public void setJointAngleVector(JointPositionVector jointPositions) {
        this.jointAngleVector = jointPositions;
    }

    public JointPositionVector getJointAngleVector() {
        return jointAngleVector;
    }
}
