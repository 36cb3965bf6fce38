package com.zenbefen.android.themes.styles.settings;

/**
 * Holds a switch's stroke and circle colors, plus text styles for its active and idle labels.
 */
public class SwitchStyle {

    private int strokeColor;
    private int circleColor;

    private String activeLabelTextStyle;
    private String idleLabelTextStyle;

    public int getStrokeColor() {
        return strokeColor;
    }

    public int getCircleColor() {
        return circleColor;
    }

    public String getActiveLabelTextStyle() {
        return activeLabelTextStyle;
    }

    public String getIdleLabelTextStyle() {
        return idleLabelTextStyle;
    }
}
