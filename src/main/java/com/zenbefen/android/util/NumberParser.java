/*
 * The int, long and float parsers share one flow: reject null, trim, reject empty, try the strict
 * parse, then fall back to a lenient one. The extra method names only forward with a fixed
 * default. The int and long parsers fall back to Double.parseDouble and truncate, while the float
 * parser only swaps a comma for a dot before parsing.
 */
package com.zenbefen.android.util;

/**
 * Lenient number parsing of values that come from the server or the hardware as text. Nothing
 * here throws: an empty, null or unparsable string yields the given default. Integer parsing also
 * accepts a decimal string and truncates it ("12.7" gives 12).
 */
public final class NumberParser {

    /** Default of the one-argument int parsers. */
    private static final int NO_INT = -1;

    private NumberParser() {
    }

    public static int parseInt(String value, int defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        String trimmed = value.trim();
        if (trimmed.isEmpty()) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(trimmed);
        } catch (NumberFormatException e) {
            try {
                double d = Double.parseDouble(trimmed);
                // Double.parseDouble accepts "NaN" and "Infinity", which would cast to 0 and to
                // the int limit, so both yield the default instead.
                if (Double.isNaN(d) || Double.isInfinite(d)) {
                    return defaultValue;
                }
                // The cast truncates toward zero and saturates: "-3.9" gives -3, "1e3" gives 1000,
                // and "3000000000", which overflows Integer.parseInt, casts to 2147483647.
                return (int) d;
            } catch (NumberFormatException e2) {
                return defaultValue;
            }
        }
    }

    /**
     * The int value, or -1 when the text is not a number.
     */
    public static int parseInt(String value) {
        // A text of "-1" also gives -1, so a caller cannot tell it apart from unparsable text.
        return parseInt(value, NO_INT);
    }

    public static int parseIntOrDefault(String value, int defaultValue) {
        return parseInt(value, defaultValue);
    }

    public static int parseIntSafe(String value) {
        return parseInt(value, NO_INT);
    }

    public static long parseLong(String value, long defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        String trimmed = value.trim();
        if (trimmed.isEmpty()) {
            return defaultValue;
        }
        try {
            return Long.parseLong(trimmed);
        } catch (NumberFormatException e) {
            try {
                double d = Double.parseDouble(trimmed);
                if (Double.isNaN(d) || Double.isInfinite(d)) {
                    return defaultValue;
                }
                // Same truncation as parseInt; "1e30" casts to Long.MAX_VALUE.
                return (long) d;
            } catch (NumberFormatException e2) {
                return defaultValue;
            }
        }
    }

    /**
     * A comma is accepted as the decimal separator. NaN and infinities count as unparsable.
     */
    public static float parseFloat(String value, float defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        // The comma swap happens before parsing, so "1,5" gives 1.5.
        String trimmed = value.trim().replace(',', '.');
        if (trimmed.isEmpty()) {
            return defaultValue;
        }
        try {
            float f = Float.parseFloat(trimmed);
            // Values too large for a float, such as "1e40", parse to infinity and so return the
            // default.
            if (Float.isNaN(f) || Float.isInfinite(f)) {
                return defaultValue;
            }
            return f;
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * The float value, or 0 when the text is not a number.
     */
    public static float parseFloat(String value) {
        // Unparsable text and "0" both give 0.
        return parseFloat(value, 0f);
    }

    public static float parseOrDefault(String value, float defaultValue) {
        return parseFloat(value, defaultValue);
    }

    public static float toFloat(String value, float defaultValue) {
        return parseFloat(value, defaultValue);
    }

    public static float toFloat(String value) {
        return parseFloat(value, 0f);
    }

}
