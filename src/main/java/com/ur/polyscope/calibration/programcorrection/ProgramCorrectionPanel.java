/*
 * Wraps the injected ProgramTransPanel in a CardPanelWrapper so that it can be shown as card
 * content.
 */
package com.ur.polyscope.calibration.programcorrection;

import com.ur.swing.CardPanelWrapper;

import javax.inject.Inject;

public class ProgramCorrectionPanel extends CardPanelWrapper<ProgramTransPanel> {

    @Inject
    public ProgramCorrectionPanel(ProgramTransPanel programTransPanel) {
        super(programTransPanel);
    }

}
