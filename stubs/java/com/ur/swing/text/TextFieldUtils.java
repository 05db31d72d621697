// Stand-in for the host program (PolyScope): text fields. The host opens a keyboard; here the field is edited
// directly and Enter or leaving the field stores the text.
package com.ur.swing.text;

import java.awt.Color;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JTextField;

import org.jdesktop.swingx.prompt.PromptSupport;

public final class TextFieldUtils {
    private TextFieldUtils() {
    }

    /** Grey hint text shown while the field is empty. */
    public static void bindGhostText(JTextField field, String ghostText) {
        PromptSupport.setPrompt(ghostText, field);
        PromptSupport.setForeground(Color.GRAY, field);
        PromptSupport.setFocusBehavior(PromptSupport.FocusBehavior.SHOW_PROMPT, field);
    }

    public static void bindTextPicker(JTextField field, TextHolder holder) {
        showHolderText(field, holder);
        field.addActionListener(e -> holder.setText(field.getText()));
        field.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                showHolderText(field, holder);
            }

            @Override
            public void focusLost(FocusEvent e) {
                holder.setText(field.getText());
            }
        });
    }

    private static void showHolderText(JTextField field, TextHolder holder) {
        String text = holder.getText();
        if (text != null && !text.equals(field.getText())) {
            field.setText(text);
        }
    }
}
