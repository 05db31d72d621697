// Stand-in for the host program (PolyScope): told when a one-button dialog is closed with OK.
package com.ur.swing.dialog;

public class OkDialogListener {
    public void onOkClicked() {
    }
}
