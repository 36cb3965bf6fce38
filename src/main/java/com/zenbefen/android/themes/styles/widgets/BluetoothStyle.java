/*
 * Holds the colors, alphas and error text style name for a widget's enabled and disabled looks,
 * read only through getters.
 */
package com.zenbefen.android.themes.styles.widgets;

public class BluetoothStyle {

    private int enabledColor;
    /**
     * With no initializer for the colors, both alphas start at 1 while both colors start at 0.
     */
    private float enabledAlpha = 1f;

    private int disabledColor;
    private float disabledAlpha = 1f;

    private String errorTextStyle;

    public String getErrorTextStyle() {
        return errorTextStyle;
    }

    public int getEnabledColor() {
        return enabledColor;
    }

    public float getEnabledAlpha() {
        return enabledAlpha;
    }

    public int getDisabledColor() {
        return disabledColor;
    }

    public float getDisabledAlpha() {
        return disabledAlpha;
    }
}
