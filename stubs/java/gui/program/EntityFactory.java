// Stand-in for the host program (PolyScope): creates program nodes.
package gui.program;

import gui.program.position.WaypointNode;

public class EntityFactory {
    public MainProgram createMainProgram() {
        return new MainProgram(new PlaceholderNode());
    }

    /** A fresh fixed waypoint with no position yet. */
    public WaypointNode createWaypointNode() {
        return new WaypointNode("Waypoint");
    }
}
