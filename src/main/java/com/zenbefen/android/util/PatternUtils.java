/*
 * Builds the placeholder regexes, compiling a new Pattern on every call.
 */
package com.zenbefen.android.util;

import java.util.regex.Pattern;

/**
 * Value placeholders in widget format strings. "/pin/" stands for the pin value; "/pin.#/" or
 * "/pin.##/" also give the number of fraction digits (one per char between '.' and the closing
 * '/', see FormatUtils.createFormatFromPattern). The LCD uses "/pin0/" and "/pin1/" for its two
 * pins.
 */
public final class PatternUtils {

    /**
     * Optional group of a dot followed by any run of '#' or '0'. So "/pin/", "/pin.##/" and
     * "/pin.00/" match, but "/pin.1/" does not, and valuePattern never matches "/pin0/".
     */
    private static final String FRACTION = "(\\.[#0]*)?";

    private PatternUtils() {
    }

    public static Pattern valuePattern() {
        return Pattern.compile("/pin" + FRACTION + "/");
    }

    public static Pattern line1Pattern() {
        return Pattern.compile("/pin0" + FRACTION + "/");
    }

    public static Pattern line2Pattern() {
        return Pattern.compile("/pin1" + FRACTION + "/");
    }

}
