/*
 * Holds a level widget's path color, path alpha and corner radius, all 0 unless assigned.
 */
package com.zenbefen.android.themes.styles.widgets;

import com.zenbefen.android.themes.styles.WidgetStyle;

public class LevelStyle extends WidgetStyle {

    private int pathColor;
    private float pathAlpha;
    private int cornerRadius;

    public int getPathColor() {
        return pathColor;
    }

    public float getPathAlpha() {
        return pathAlpha;
    }

    public int getCornerRadius() {
        return cornerRadius;
    }
}
