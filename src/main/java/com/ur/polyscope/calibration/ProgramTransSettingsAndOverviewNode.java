/*
 * Tree node labelled Correction model that ties itself to ProgramTransSettingsAndOverviewTab by
 * returning that class from getCardClass.
 */
package com.ur.polyscope.calibration;

import com.ur.polyscope.calibration.programcorrection.ProgramTransSettingsAndOverviewTab;
import com.ur.swing.CardPanel;

public class ProgramTransSettingsAndOverviewNode extends BasicTreeNode {

    @Override
    public String toString() {
        return "Correction model";
    }

    @Override
    public Class<? extends CardPanel> getCardClass() {
        return ProgramTransSettingsAndOverviewTab.class;
    }
}
