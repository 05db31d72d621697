// Stand-in for the host program (PolyScope): a warning dialog's title and text.
package com.ur.swing.dialog;

public class WarningMessage extends DialogMessage {
    public WarningMessage(String title, String message) {
        super(title, message);
    }
}
