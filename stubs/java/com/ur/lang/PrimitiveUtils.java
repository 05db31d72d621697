// Stand-in for the host program (PolyScope): parsing of primitive values.
package com.ur.lang;

public final class PrimitiveUtils {
    private PrimitiveUtils() {
    }

    /** Throws NumberFormatException for text that is not a number. */
    public static double parseDouble(String text) {
        return Double.parseDouble(text.trim());
    }
}
