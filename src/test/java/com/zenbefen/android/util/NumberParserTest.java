/*
 * Checks that NumberParser trims spaces, truncates decimals for ints and reads a comma as a
 * decimal point. Null, empty, non-numeric, NaN, infinite or doubly separated text gives the
 * default instead. Without a default argument, ints fall back to -1 and floats to 0.
 */
package com.zenbefen.android.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Lenient parsing of pin values and settings that arrive as text. */
public class NumberParserTest {

    @Test
    public void goodTextParses() {
        assertEquals(12, NumberParser.parseInt(" 12 "));
        assertEquals(-3, NumberParser.parseInt("-3", 0));
        // a decimal is truncated to an int
        assertEquals(12, NumberParser.parseInt("12.7"));
        assertEquals(9999999999L, NumberParser.parseLong("9999999999", -1));
        // a comma is taken as the decimal separator
        assertEquals(1.5f, NumberParser.parseFloat("1,5"), 0f);
        assertEquals(2.25f, NumberParser.parseFloat("2.25", -1f), 0f);
    }

    @Test
    public void badTextGivesTheDefault() {
        assertEquals(-1, NumberParser.parseInt("abc"));
        assertEquals(7, NumberParser.parseInt(null, 7));
        assertEquals(7, NumberParser.parseIntOrDefault("", 7));
        assertEquals(7, NumberParser.parseInt("NaN", 7));
        assertEquals(-1L, NumberParser.parseLong("12a", -1));
        assertEquals(0f, NumberParser.parseFloat("off"), 0f);
        assertEquals(3f, NumberParser.parseFloat("Infinity", 3f), 0f);
        // Two commas make the whole text unparseable; it is not read up to the second comma.
        assertEquals(3f, NumberParser.parseFloat("1,5,0", 3f), 0f);
    }
}
