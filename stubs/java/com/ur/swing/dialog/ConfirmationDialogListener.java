// Stand-in for the host program (PolyScope): told which button closed a confirmation dialog (nothing by default).
package com.ur.swing.dialog;

public class ConfirmationDialogListener {
    public void onOkClicked() {
    }

    public void onCancelClicked() {
    }

    public void onClick(DialogReturnValue returnValue) {
    }
}
