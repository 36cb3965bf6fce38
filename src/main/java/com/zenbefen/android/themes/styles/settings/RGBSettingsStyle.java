/*
 * Read-only holder of three colour indices, one per channel; there are no setters, and an index
 * never assigned stays 0.
 */
package com.zenbefen.android.themes.styles.settings;

/**
 * zeRGBa settings: one color index per channel (red, green, blue) for the range value labels.
 */
public class RGBSettingsStyle {

    /**
     * The digit in each name is the channel position: 1 red, 2 green, 3 blue.
     */
    private int rangeValues1Color;
    private int rangeValues2Color;
    private int rangeValues3Color;

    public int getRangeValues1Color() {
        return rangeValues1Color;
    }

    public int getRangeValues2Color() {
        return rangeValues2Color;
    }

    public int getRangeValues3Color() {
        return rangeValues3Color;
    }
}
