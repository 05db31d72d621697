// Stand-in for the host program (PolyScope): an error dialog's title, text and optional solution hint.
package com.ur.swing.dialog;

public class ErrorMessage extends DialogMessage {
    private final String solution;

    public ErrorMessage(String title, String message) {
        this(title, message, "");
    }

    public ErrorMessage(String title, String message, String solution) {
        super(title, message);
        this.solution = solution;
    }

    public String getSolution() {
        return solution;
    }
}
