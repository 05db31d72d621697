// Stand-in for the host program (PolyScope): number fields. The host opens a keypad; here Enter, or leaving a
// changed field, applies the value, and an invalid text marks the field. Like the keypad, it does not apply a number
// that the validator bound to the field refuses; a text that is no number reaches the field's owner.
package com.ur.swing.number;

import com.ur.swing.CompletedListener;
import com.ur.swing.validation.ValidationFactory;
import com.ur.swing.validation.ValidationStrategy;

import java.awt.Color;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.BorderFactory;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public final class NumberFieldUtils {
    private static final Border ERROR_BORDER = BorderFactory.createLineBorder(Color.RED, 2);

    private NumberFieldUtils() {
    }

    public static void bindNumberPicker(JTextField field, CompletedListener.Template template, Mode mode) {
        String[] textWhenFocused = {null};
        Runnable apply = () -> {
            ValidationStrategy validator = (ValidationStrategy) field.getClientProperty(ValidationStrategy.class);
            String text = field.getText();
            if (validator == null || validator.isValid(text) || !ValidationFactory.getNumberValidator().isValid(text)) {
                template.requestApply();
            }
        };
        field.addActionListener(e -> {
            textWhenFocused[0] = field.getText();
            apply.run();
        });
        field.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                textWhenFocused[0] = field.getText();
            }

            @Override
            public void focusLost(FocusEvent e) {
                if (!field.getText().equals(textWhenFocused[0])) {
                    textWhenFocused[0] = field.getText();
                    apply.run();
                }
            }
        });
    }

    public static void bindErrorValidator(JTextField field, ValidationStrategy strategy) {
        field.putClientProperty(ValidationStrategy.class, strategy);
        Border normalBorder = field.getBorder();
        Runnable check = () -> {
            String text = field.getText();
            if (strategy.isValid(text)) {
                field.setBorder(normalBorder);
                field.setToolTipText(null);
            } else {
                field.setBorder(ERROR_BORDER);
                field.setToolTipText(strategy.getErrorMessage(text));
            }
        };
        field.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                check.run();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                check.run();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                check.run();
            }
        });
        check.run();
    }
}
