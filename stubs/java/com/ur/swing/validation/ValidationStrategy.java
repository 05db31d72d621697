// Stand-in for the host program (PolyScope): checks the text of an input field.
package com.ur.swing.validation;

public interface ValidationStrategy {
    boolean isValid(String text);

    String getErrorMessage(String text);
}
