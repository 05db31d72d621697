/*
 * Toggles the program correction screen from a menu entry. When the calibration screen is current
 * and the tree already holds a correction model, it asks for confirmation and, on OK, drops the
 * model and goes back. Otherwise it creates the model if none exists and switches to the
 * calibration screen, stacking the current card. The entry stays disabled until
 * programCorrectionEnabled turns it on.
 */
package com.ur.polyscope.calibration.programcorrection;

import com.ur.polyscope.calibration.CalibrationTreeContainer;
import com.ur.polyscope.calibration.MainCalibration;
import com.ur.polyscope.calibration.ProgramTransSettingsAndOverviewNode;
import com.ur.polyscope.calibration.internal.TextResource;
import com.ur.swing.CardPanel;
import com.ur.swing.dialog.ConfirmationDialogListener;
import com.ur.swing.dialog.ConfirmationMessage;
import com.ur.swing.flippable.FlipManager;
import com.ur.view.action.ShowProgramCorrectionScreenAction;

import gui.tools.DialogCreator;

import java.awt.event.ActionEvent;

import javax.inject.Inject;
import javax.inject.Provider;
import javax.inject.Singleton;

/**
 * The "Program Correction" entry of the hamburger menu: shows the correction model on the calibration screen, or asks
 * to leave it (closing the model) when it is shown. Enabled only while program correction is enabled.
 */
@Singleton
public class ToggleProgramCorrectionScreenAction extends ShowProgramCorrectionScreenAction implements ProgramCorrectionAccessListener {
    private final DialogCreator dialogCreator;
    private final TextResource textResource;
    /**
     * A provider, so the calibration screen is obtained at each use and not when this action is
     * built.
     */
    private final Provider<MainCalibration> mainCalibrationProvider;

    @Inject
    public ToggleProgramCorrectionScreenAction(DialogCreator dialogCreator, TextResource textResource,
            Provider<MainCalibration> mainCalibrationProvider) {
        this.dialogCreator = dialogCreator;
        this.textResource = textResource;
        this.mainCalibrationProvider = mainCalibrationProvider;
        // Uses the same text for the entry's label and for the title of the tree created in
        // showProgramCorrection.
        putValue(NAME, textResource.tabProgramCorrection());
        // Starts disabled; only programCorrectionEnabled changes this.
        setEnabled(false);
    }

    @Override
    public void programCorrectionEnabled(boolean enabled) {
        // Enabling follows the access state as it is reported.
        setEnabled(enabled);
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        // Both conditions must hold to offer the exit dialog; if the calibration screen is current
        // but the tree holds no correction model, the action opens one instead.
        if (FlipManager.getInstance().getCurrentScreen() == mainCalibrationProvider.get() && hasCorrectionModel()) {
            askToExitProgramCorrection();
        } else {
            showProgramCorrection();
        }
    }

    private static boolean hasCorrectionModel() {
        CalibrationTreeContainer treeContainer = CalibrationTreeContainer.getInstance();
        // With no tree container at all, there is no model.
        return treeContainer != null && treeContainer.containAny(ProgramTransSettingsAndOverviewNode.class);
    }

    /** The calibration screen shows the correction model while the tree holds it, and takes the file manager's answers. */
    private void showProgramCorrection() {
        // An existing model is reused, so a correction in progress keeps its state when the screen
        // is shown again.
        if (!hasCorrectionModel()) {
            CalibrationTreeContainer.newInstance(new ProgramTransSettingsAndOverviewNode(), textResource.tabProgramCorrection());
        }
        // Stacking the current card lets back return to it; the switch is made by the calibration
        // screen's class.
        FlipManager.getInstance().stackCurrentCardAndSwitchTo(((CardPanel) mainCalibrationProvider.get()).getClass(), null);
    }

    private void askToExitProgramCorrection() {
        // Title, description, then the labels of the confirm and cancel buttons.
        ConfirmationMessage message = new ConfirmationMessage(textResource.exitProgramCorrection(),
                textResource.exitProgramCorrectionDescription(), textResource.exit(), textResource.cancel());
        // Only OK is handled, so cancelling leaves both the model and the screen unchanged.
        dialogCreator.showConfirmationDialog(message, new ConfirmationDialogListener() {
            @Override
            public void onOkClicked() {
                // Dropping the tree first makes hasCorrectionModel false, so the next use of the
                // action builds a fresh model.
                CalibrationTreeContainer.setInstance(null);
                // Returns to the card that was stacked when the correction screen was shown.
                FlipManager.getInstance().back();
            }
        });
    }
}
