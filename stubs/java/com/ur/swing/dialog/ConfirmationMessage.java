// Stand-in for the host program (PolyScope): a confirmation dialog's title, text and the texts of its two buttons.
package com.ur.swing.dialog;

public class ConfirmationMessage extends DialogMessage {
    private final String okText;
    private final String cancelText;
    private int id;

    public ConfirmationMessage(String title, String message, String okText, String cancelText) {
        super(title, message);
        this.okText = okText;
        this.cancelText = cancelText;
    }

    public String getOkText() {
        return okText;
    }

    public String getCancelText() {
        return cancelText;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
