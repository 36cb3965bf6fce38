/*
 * Holds a styled button's stroke width, text style name and corner radius. Both the stroke and the
 * radius default to 2. The class is final, so it cannot be subclassed.
 */
package com.zenbefen.android.themes.styles.widgets;

import com.zenbefen.android.themes.styles.WidgetStyle;

public final class StyledButtonStyle extends WidgetStyle {

    private int stroke = 2;
    private String textStyle;

    private int cornersRadius = 2;

    public int getStroke() {
        return stroke;
    }

    public String getTextStyle() {
        return textStyle;
    }

    public int getCornersRadius() {
        return cornersRadius;
    }
}
