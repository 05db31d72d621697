// Stand-in for the host program (PolyScope): validators of number fields.
package com.ur.swing.validation;

import java.util.function.DoubleUnaryOperator;

public final class ValidationFactory {
    private ValidationFactory() {
    }

    /** Valid when the text is a number that, converted (e.g. mm to m), lies within [min, max]. */
    public static ValidationStrategy getRangeValidator(double min, double max, DoubleUnaryOperator converter) {
        return new ValidationStrategy() {
            @Override
            public boolean isValid(String text) {
                Double value = parse(text);
                if (value == null) {
                    return false;
                }
                double converted = converter.applyAsDouble(value);
                return converted >= min && converted <= max;
            }

            @Override
            public String getErrorMessage(String text) {
                if (parse(text) == null) {
                    return notANumber(text);
                }
                double low = min / converter.applyAsDouble(1.0);
                double high = max / converter.applyAsDouble(1.0);
                return "'" + text + "' is not between " + low + " and " + high;
            }
        };
    }

    public static ValidationStrategy getNumberValidator() {
        return new ValidationStrategy() {
            @Override
            public boolean isValid(String text) {
                return parse(text) != null;
            }

            @Override
            public String getErrorMessage(String text) {
                return notANumber(text);
            }
        };
    }

    private static String notANumber(String text) {
        return "'" + text + "' is not a number";
    }

    private static Double parse(String text) {
        if (text == null) {
            return null;
        }
        try {
            double value = Double.parseDouble(text.trim());
            return Double.isFinite(value) ? value : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
