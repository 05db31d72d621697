// Stand-in for the host program (PolyScope): program path drawing of the 3D view; a placeholder node here.
package com.ur.polyscope.visualizer.geomfeature;

public class ProgramVisualization {
    private final boolean actualCanvas;
    private final Object elementNode = new Object();

    public ProgramVisualization(boolean actualCanvas) {
        this.actualCanvas = actualCanvas;
    }

    public boolean isActualCanvas() {
        return actualCanvas;
    }

    /** Placeholder for the scene node (no Java3D scene graph here). */
    public Object getElementNode() {
        return elementNode;
    }

    /** Nothing is drawn, so nothing to clear. */
    public void clearVisualization() {
    }
}
