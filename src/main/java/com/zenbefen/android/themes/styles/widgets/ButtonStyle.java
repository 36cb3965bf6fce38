/*
 * Holds a button's colors, stroke width, text style name and corner radius settings on top of
 * WidgetStyle. Nothing in the class assigns the fields beyond their initial values.
 */
package com.zenbefen.android.themes.styles.widgets;

import com.zenbefen.android.themes.styles.WidgetStyle;

public class ButtonStyle extends WidgetStyle {

    private int baseColor;
    private int textSelectedColor;

    /**
     * Defaults to 1 unless assigned, unlike the color fields, which default to 0.
     */
    private int stroke = 1;
    private String textStyle;

    private int cornerRadius;
    /**
     * Starts at -1, not 0 like cornerRadius, so callers can tell whether a percentage was ever
     * assigned.
     */
    private int cornerRadiusInPercent = -1;

    public int getTextSelectedColor() {
        return textSelectedColor;
    }

    public int getStroke() {
        return stroke;
    }

    public String getTextStyle() {
        return textStyle;
    }

    public int getCornerRadius() {
        return cornerRadius;
    }

    public int getCornerRadiusInPercent() {
        return cornerRadiusInPercent;
    }

    public int getBaseColor() {
        return baseColor;
    }

    /**
     * Prints only baseColor and textStyle, under the label ButtonWidget.
     */
    @Override
    public String toString() {
        return "ButtonWidget{" +
                "baseColor=" + baseColor +
                ", textStyle='" + textStyle + '\'' +
                '}';
    }
}
