/*
 * Holds an input field's corner, background, stroke, hint and text style settings, and resolves an
 * icon color from an AppTheme. Only cornerRadiusInPercent and backgroundColor start at NONE, which
 * lets readers tell when they were left unset. The other numeric fields default to 0.
 */
package com.zenbefen.android.themes.styles.settings;

import com.zenbefen.android.themes.AppTheme;

public class InputField {

    public static final int NONE = -1;

    /**
     * Left at NONE unless set. A reader can use this to choose between a percentage radius and the
     * absolute cornerRadius.
     */
    private int cornerRadiusInPercent = NONE;
    private int cornerRadius;

    private int backgroundColor = NONE;
    private float backgroundAlpha;

    private int strokeWidth;
    private int strokeColor;
    private float strokeAlpha;
    private float strokeUnselectedAlpha;

    private float hintAlpha;
    private String textStyle;

    public float getHintAlpha() {
        return hintAlpha;
    }

    public String getTextStyle() {
        return textStyle;
    }

    public int getCornerRadiusInPercent() {
        return cornerRadiusInPercent;
    }

    public int getCornerRadius() {
        return cornerRadius;
    }

    public float getBackgroundAlpha() {
        return backgroundAlpha;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public int getStrokeWidth() {
        return strokeWidth;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public float getStrokeAlpha() {
        return strokeAlpha;
    }

    public float getStrokeUnselectedAlpha() {
        return strokeUnselectedAlpha;
    }

    /**
     * Asks the theme for its "green" tag color and falls back to the primary color only when that
     * lookup returns NONE (-1). Any other result, including 0, is returned unchanged. appTheme
     * must not be null.
     */
    public int getIconColor(AppTheme appTheme) {
        int color = appTheme.getColorByTag("green");
        return color == NONE ? appTheme.getPrimaryColor() : color;
    }
}
