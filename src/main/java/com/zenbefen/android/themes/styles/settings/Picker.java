/*
 * Carries a picker's background color, separator color and alpha, and the text style names for its
 * header, pin type, pin number, busy and PWM text. It has no logic beyond getters, and each value
 * is returned as stored.
 */
package com.zenbefen.android.themes.styles.settings;

public class Picker {

    private int backgroundColor;
    /**
     * Separator color and alpha are separate fields; no method here combines them.
     */
    private int separatorColor;
    private float separatorAlpha;

    private String headerTextStyle;
    private String pinTypeTextStyle;
    private String pinNumberTextStyle;
    private String busyTextStyle;
    private String pwmTextStyle;

    public String getHeaderTextStyle() {
        return headerTextStyle;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public String getPinTypeTextStyle() {
        return pinTypeTextStyle;
    }

    public String getPinNumberTextStyle() {
        return pinNumberTextStyle;
    }

    public String getBusyTextStyle() {
        return busyTextStyle;
    }

    public String getPwmTextStyle() {
        return pwmTextStyle;
    }

    public float getSeparatorAlpha() {
        return separatorAlpha;
    }

    public int getSeparatorColor() {
        return separatorColor;
    }
}
