/*
 * Holds a gauge's label text style names and the background color and alpha of its path. The alpha
 * has no initializer, so it is 0 unless assigned.
 */
package com.zenbefen.android.themes.styles.widgets;

import com.zenbefen.android.themes.styles.WidgetStyle;

public class GaugeStyle extends WidgetStyle {

    private String minMaxLabelTextStyle;
    private String valueLabelTextStyle;

    private int pathBackgroundColor;
    private float pathBackgroundAlpha;

    public int getPathBackgroundColor() {
        return pathBackgroundColor;
    }

    public float getPathBackgroundAlpha() {
        return pathBackgroundAlpha;
    }

    public String getValueLabelTextStyle() {
        return valueLabelTextStyle;
    }

    public String getMinMaxLabelTextStyle() {
        return minMaxLabelTextStyle;
    }
}
