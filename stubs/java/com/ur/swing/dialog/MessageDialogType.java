// Stand-in for the host program (PolyScope): kind of message dialog.
package com.ur.swing.dialog;

public enum MessageDialogType {
    MESSAGE
}
