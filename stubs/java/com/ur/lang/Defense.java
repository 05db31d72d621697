// Stand-in for the host program (PolyScope): argument checks.
package com.ur.lang;

public final class Defense {
    private Defense() {
    }

    public static void notNull(Object value, String message) {
        if (value == null) {
            throw new IllegalArgumentException(message);
        }
    }

    public static void isInstanceOf(Object value, Class<?> type, String message) {
        if (!type.isInstance(value)) {
            throw new IllegalArgumentException(message);
        }
    }

    public static void notNullOrEmpty(String value) {
        if (value == null || value.isEmpty()) {
            throw new IllegalArgumentException("Must not be null or empty");
        }
    }
}
