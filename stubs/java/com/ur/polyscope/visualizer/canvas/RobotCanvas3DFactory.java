// Stand-in for the host program (PolyScope): builds 3D robot views.
package com.ur.polyscope.visualizer.canvas;

public class RobotCanvas3DFactory {

    public RobotCanvas3DFactory() {
    }

    public RobotCanvas3D buildMetalRobot() {
        return new RobotCanvas3D();
    }
}
