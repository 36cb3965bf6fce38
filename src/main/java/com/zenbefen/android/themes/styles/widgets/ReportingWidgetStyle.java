/*
 * Holds a reporting widget's stroke, corner radius, three text sizes, icon color and value text
 * style name. Unlike most classes here, it does not extend WidgetStyle.
 */
package com.zenbefen.android.themes.styles.widgets;

public class ReportingWidgetStyle {

    /**
     * Stroke and corner radius both default to 2; the text sizes default to 12, 16 and 20.
     */
    private int stroke = 2;
    private int cornersRadius = 2;

    private int smallTextSize = 12;
    private int mediumTextSize = 16;
    private int largeTextSize = 20;

    private int iconColor;
    private String valueTextStyle;

    public int getSmallTextSize() {
        return smallTextSize;
    }

    public int getMediumTextSize() {
        return mediumTextSize;
    }

    public int getLargeTextSize() {
        return largeTextSize;
    }

    public int getIconColor() {
        return iconColor;
    }

    public String getValueTextStyle() {
        return valueTextStyle;
    }

    public int getStroke() {
        return stroke;
    }

    public int getCornersRadius() {
        return cornersRadius;
    }

}
