// Stand-in for the host program (PolyScope): length units; values are kept in m and shown in mm.
package com.ur.swing.units;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.function.DoubleUnaryOperator;

public final class Units {
    private static final double MM_PER_M = 1000.0;
    private static final UnitTexts TEXTS = new UnitTexts();

    private Units() {
    }

    /** A length in m as the mm text shown to the user. */
    public static String convert_from_m(double meters) {
        return new DecimalFormat("0.0", DecimalFormatSymbols.getInstance(Locale.US)).format(meters * MM_PER_M);
    }

    /** A length entered in mm, in m. */
    public static double convert_to_m(double millimeters) {
        return millimeters / MM_PER_M;
    }

    public static String getText(String key) {
        switch (key) {
            case "UNIT_mm":
                return TEXTS.unitMm();
            case "UNIT_m":
                return "m";
            case "UNIT_deg":
                return TEXTS.unitDegrees();
            default:
                return key;
        }
    }

    public static UnitTexts getText() {
        return TEXTS;
    }

    /** Converts a value entered in the shown unit (mm) to m. */
    public static DoubleUnaryOperator getMetersConverter() {
        return Units::convert_to_m;
    }

    public static final class UnitTexts {
        public String unitDegrees() {
            return "\u00b0";
        }

        public String unitMm() {
            return "mm";
        }
    }
}
