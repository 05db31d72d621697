/*
 * Loads a program file and mirrors its main program's node hierarchy as children in the
 * calibration tree. FIXED waypoints become ProgramCorrespondencePointNode entries that carry the
 * program's kinematics, and every other node becomes a NotAFixedWaypointNode. loadProgram reports
 * 0 on success, -1 when kinematics are missing and -2 on any exception.
 */
package com.ur.polyscope.calibration;

import com.ur.polyscope.program.nodes.AbstractProgramNode;
import com.ur.polyscope.program.nodes.move.PositionNodeType;
import com.ur.swing.CardPanel;
import com.ur.util.CollectionUtils;
import com.ur.util.logging.Log;

import gui.program.ProgramRootNode;
import gui.program.ProgramRootNodeLoad;
import gui.program.calibration.KinematicDataComponent;
import gui.program.position.WaypointNode;

import java.io.File;
import java.util.Enumeration;

public class ProgramContainerNode extends BasicTreeNode {

    private static final int MISSING_KINEMATICS_INFORMATION = -1;
    private static final int FAILED_TO_LOAD = -2;
    /**
     * Null until a file is parsed; it stays set even when loadProgram returns
     * MISSING_KINEMATICS_INFORMATION, because it is assigned before that check.
     */
    private ProgramRootNode loadedProgram = null;

    public ProgramContainerNode() {
	}

	@Override
    public Class<? extends CardPanel> getCardClass() {
        return ProgramContainerCard.class;
    }

    public int loadProgram(File f) {
        try {
            // The loader skips its own kinematics check, so the next line returns -1 when the
            // component or its kinematics is absent, before any node is extracted.
            loadedProgram = ProgramRootNodeLoad.loadWithOutKinematicCheck(f);
            if(loadedProgram.getComponent(KinematicDataComponent.class) == null || loadedProgram.getComponent(KinematicDataComponent.class).getKinematics() == null) {
                return MISSING_KINEMATICS_INFORMATION;
            }

            // The trace dump walks the top-level children only when trace logging is enabled.
            if (Log.canLog(Log.Level.TRACE)) {
                Enumeration<?> e = loadedProgram.children();
                while(e.hasMoreElements()) {
                    Log.trace(e.nextElement() + "");
                }
            }
            Log.debug("ProgramContainerNode.loadedProgram has " + loadedProgram.getMainProgram().getChildCount()
                    + " children");
            extractNode(loadedProgram.getMainProgram(), this);

        } catch(Exception e) {
            Log.error("ProgramContainerNode.loadProgram() caugt exception: " + e);
            return FAILED_TO_LOAD;
        }
        return 0;
    }

    private void extractNode(AbstractProgramNode programNode, BasicTreeNode treeNode){
        // Depth-first: a node's subtree is built under newTreeNode before newTreeNode is attached
        // to its parent. Children that are not AbstractProgramNode are skipped.
        for (AbstractProgramNode tmpNode : CollectionUtils.filter(programNode.children(), AbstractProgramNode.class )) {
            BasicTreeNode newTreeNode = newProgramTreeNode(tmpNode);
            extractNode(tmpNode, newTreeNode);
            CalibrationTreeContainer.getInstance().addNode(newTreeNode, treeNode);
        }
    }

    private BasicTreeNode newProgramTreeNode(AbstractProgramNode programNode){
        BasicTreeNode newTreeNode = null;
        // Only a WaypointNode whose position type is FIXED becomes a correspondence point, using
        // the kinematics already checked to be present in loadProgram.
        if(isWaypointOfType(programNode, PositionNodeType.FIXED)){
            newTreeNode = new ProgramCorrespondencePointNode(
                    (WaypointNode)programNode,
                    loadedProgram.getComponent(KinematicDataComponent.class).getKinematics());
        } else {
            newTreeNode = new NotAFixedWaypointNode(programNode);
        }
        return newTreeNode;
    }

    private boolean isWaypointOfType(AbstractProgramNode programNode, PositionNodeType desiredType){
        if(programNode instanceof WaypointNode){
            WaypointNode tmpWP = (WaypointNode) programNode;
            return tmpWP.getPositionNodeType() == desiredType;
        }
        return false;
    }

    public ProgramRootNode getLoadedProgram(){
        return loadedProgram;
    }

    @Override
    public String toString(){
        // Before any program is loaded, the label prompts for a selection.
        if(loadedProgram != null){
            return "P:" + this.getLoadedProgram().getName();
        }
        return "P:<select program>";
    }
}
