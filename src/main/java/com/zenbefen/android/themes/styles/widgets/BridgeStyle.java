/*
 * Holds one colour index with a getter; the no-arg constructor leaves it at 0 to be filled later,
 * the other sets it directly.
 */
package com.zenbefen.android.themes.styles.widgets;

import com.zenbefen.android.themes.styles.WidgetStyle;

/**
 * Icon-only widget: the theme gives one color index for its icon.
 */
public class BridgeStyle extends WidgetStyle {

    private int color;

    /**
     * Keeps color at 0 until deserialization sets it.
     */
    public BridgeStyle() {
    }

    /**
     * Used by AppTheme when the primary color index moves to a new slot.
     */
    public BridgeStyle(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }
}
