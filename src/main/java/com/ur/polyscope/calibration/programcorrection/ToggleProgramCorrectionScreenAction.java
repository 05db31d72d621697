package com.ur.polyscope.calibration.programcorrection;

import com.ur.polyscope.calibration.CalibrationTreeContainer;
import com.ur.polyscope.calibration.ProgramTransSettingsAndOverviewNode;
import com.ur.polyscope.calibration.internal.TextResource;
import com.ur.swing.dialog.ConfirmationDialogListener;
import com.ur.swing.dialog.ConfirmationMessage;
import com.ur.swing.flippable.FlipManager;
import com.ur.view.action.ShowProgramCorrectionScreenAction;

import gui.tools.DialogCreator;

import java.awt.event.ActionEvent;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The "Program Correction" entry of the hamburger menu: shows the program correction screen, or asks to leave it
 * when it is shown. Enabled only while program correction is enabled.
 */
@Singleton
public class ToggleProgramCorrectionScreenAction extends ShowProgramCorrectionScreenAction implements ProgramCorrectionAccessListener {
    private final DialogCreator dialogCreator;
    private final TextResource textResource;

    @Inject
    public ToggleProgramCorrectionScreenAction(DialogCreator dialogCreator, TextResource textResource) {
        this.dialogCreator = dialogCreator;
        this.textResource = textResource;
        putValue(NAME, textResource.tabProgramCorrection());
        setEnabled(false);
    }

    @Override
    public void programCorrectionEnabled(boolean enabled) {
        setEnabled(enabled);
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        if (FlipManager.getInstance().getCurrentScreen() instanceof ProgramCorrectionPanel) {
            askToExitProgramCorrection();
        } else {
            showProgramCorrection();
        }
    }

    private void showProgramCorrection() {
        CalibrationTreeContainer treeContainer = CalibrationTreeContainer.getInstance();
        if (treeContainer == null || !treeContainer.containAny(ProgramTransSettingsAndOverviewNode.class)) {
            CalibrationTreeContainer.newInstance(new ProgramTransSettingsAndOverviewNode(), textResource.tabProgramCorrection());
        }
        FlipManager.getInstance().stackCurrentCardAndSwitchTo(ProgramCorrectionPanel.class, null);
    }

    private void askToExitProgramCorrection() {
        ConfirmationMessage message = new ConfirmationMessage(textResource.exitProgramCorrection(),
                textResource.exitProgramCorrectionDescription(), textResource.exit(), textResource.cancel());
        dialogCreator.showConfirmationDialog(message, new ConfirmationDialogListener() {
            @Override
            public void onOkClicked() {
                FlipManager.getInstance().back();
            }
        });
    }
}
