/*
 * Holds a terminal's background, default, dark and light colors and its input line text style
 * name.
 */
package com.zenbefen.android.themes.styles.widgets;

import com.zenbefen.android.themes.styles.WidgetStyle;

public class TerminalStyle extends WidgetStyle {

    private int backgroundColor;

    /**
     * Starts at -1, while the other colors start at 0.
     */
    private int defaultColor = -1;
    private int darkColor;
    private int lightColor;

    private String inputLineTextStyle;

    public int getDefaultColor() {
        return defaultColor;
    }

    public String getInputLineTextStyle() {
        return inputLineTextStyle;
    }

    public int getLightColor() {
        return lightColor;
    }

    public int getDarkColor() {
        return darkColor;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

}
