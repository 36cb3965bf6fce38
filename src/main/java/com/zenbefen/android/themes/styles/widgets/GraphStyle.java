/*
 * Holds a graph's timestamp label text style name and the color and alpha of its grid lines and
 * grid background. Both alphas start at 0 when not assigned.
 */
package com.zenbefen.android.themes.styles.widgets;

import com.zenbefen.android.themes.styles.WidgetStyle;

public class GraphStyle extends WidgetStyle {

    private String timestampLabelTextStyle;

    private int gridLinesColor;
    private float gridLinesAlpha;

    private int gridBackgroundColor;
    private float gridBackgroundAlpha;

    public String getTimestampLabelTextStyle() {
        return timestampLabelTextStyle;
    }

    public int getGridLinesColor() {
        return gridLinesColor;
    }

    public float getGridLinesAlpha() {
        return gridLinesAlpha;
    }

    public int getGridBackgroundColor() {
        return gridBackgroundColor;
    }

    public float getGridBackgroundAlpha() {
        return gridBackgroundAlpha;
    }

}
