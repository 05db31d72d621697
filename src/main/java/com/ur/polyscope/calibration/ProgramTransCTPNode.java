/*
 * Pairs a ProgramTransKeyPairNode with a JointPositionVector. Both are set once in the constructor
 * and read back only through getters, as neither has a setter.
 */
package com.ur.polyscope.calibration;

import com.ur.monitor.model.JointPositionVector;

public class ProgramTransCTPNode {
    
    private ProgramTransKeyPairNode wp = null;
    private JointPositionVector q2 = null;
    
    public ProgramTransCTPNode(ProgramTransKeyPairNode wp, JointPositionVector q2){
        this.wp = wp;
        this.q2 = q2;
    }
    
    public ProgramTransKeyPairNode getwp(){
        return this.wp;
    }
    
    public JointPositionVector getQ2(){
        return this.q2;
    }
}
