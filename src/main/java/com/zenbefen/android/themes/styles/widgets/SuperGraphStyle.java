/*
 * Holds a chart's look: text style names for title, legend, period, value, axis, position and
 * goal, plus colors for period selection, buttons, position marker, value bar and goal. It also
 * holds alphas for area, bar, binary and gradient fills. The class is final, and nothing in it
 * assigns fields beyond their initial values. Most alpha fields start at 1, but the gradient fill
 * alphas are an array that stays null unless assigned.
 */
package com.zenbefen.android.themes.styles.widgets;

import com.zenbefen.android.themes.styles.WidgetStyle;

public final class SuperGraphStyle extends WidgetStyle {

    private String messageTextStyle;

    private int periodSelectionColor;

    private int buttonIconColor;

    private String titleTextStyle;
    private String legendTextStyle;
    private String periodTextStyle;
    private String valueTextStyle;
    private String axisTextStyle;

    private String positionTextStyle;
    private int positionLineColor;
    private int positionBackgroundColor;

    /**
     * Null until assigned; its length is not checked anywhere in this class.
     */
    private float[] gradientFillAlpha;
    /**
     * Area, bar and binary fill alphas default to 1, while all color fields default to 0.
     */
    private float areaAlpha = 1;
    private float barAlpha = 1;
    private float binaryFillAlpha = 1;

    private int valueBarBackgroundColor;
    /**
     * Defaults to 1, as does goalTintAlpha.
     */
    private float valueBarBackgroundAlpha = 1;

    private String goalTextStyle;
    private int goalLineColor;
    private int goalTintColor;
    private float goalTintAlpha = 1;

    public String getMessageTextStyle() {
        return messageTextStyle;
    }

    public float getAreaAlpha() {
        return areaAlpha;
    }

    public float getBarAlpha() {
        return barAlpha;
    }

    public float getBinaryFillAlpha() {
        return binaryFillAlpha;
    }

    /**
     * Returns the stored array itself, so a caller writing into it changes this style's values for
     * every later reader.
     */
    public float[] getGradientFillAlpha() {
        return gradientFillAlpha;
    }

    public int getPeriodSelectionColor() {
        return periodSelectionColor;
    }

    public int getButtonIconColor() {
        return buttonIconColor;
    }

    public String getTitleTextStyle() {
        return titleTextStyle;
    }

    public String getLegendTextStyle() {
        return legendTextStyle;
    }

    public String getPeriodTextStyle() {
        return periodTextStyle;
    }

    public String getValueTextStyle() {
        return valueTextStyle;
    }

    public String getAxisTextStyle() {
        return axisTextStyle;
    }

    public String getPositionTextStyle() {
        return positionTextStyle;
    }

    public int getPositionLineColor() {
        return positionLineColor;
    }

    public int getPositionBackgroundColor() {
        return positionBackgroundColor;
    }

    public String getGoalTextStyle() {
        return goalTextStyle;
    }

    public int getGoalLineColor() {
        return goalLineColor;
    }

    public int getGoalTintColor() {
        return goalTintColor;
    }

    public float getGoalTintAlpha() {
        return goalTintAlpha;
    }

    public int getValueBarBackgroundColor() {
        return valueBarBackgroundColor;
    }

    public float getValueBarBackgroundAlpha() {
        return valueBarBackgroundAlpha;
    }
}
