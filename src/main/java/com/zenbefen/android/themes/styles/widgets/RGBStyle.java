/*
 * Read-only holder for the RGB widget's pin value text style name and its handle stroke width and
 * color. Nothing in the class sets these fields, so unset ones stay null or 0.
 */
package com.zenbefen.android.themes.styles.widgets;

import com.zenbefen.android.themes.styles.WidgetStyle;

public class RGBStyle extends WidgetStyle {

    private String pinValuesTextStyle;

    /**
     * The handle stroke width is in dp; the color is an index into the theme colors.
     */
    private int handleStrokeWidth;
    private int handleStrokeColor;

    public String getPinValuesTextStyle() {
        return pinValuesTextStyle;
    }

    public int getHandleStrokeWidth() {
        return handleStrokeWidth;
    }

    public int getHandleStrokeColor() {
        return handleStrokeColor;
    }
}
