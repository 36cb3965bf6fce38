/*
 * Holds the single icon color index. The no-argument constructor leaves it at 0, the one-argument
 * constructor sets it, and getColor only reads it back.
 */
package com.zenbefen.android.themes.styles.widgets;

import com.zenbefen.android.themes.styles.WidgetStyle;

/**
 * Icon-only widget: the theme gives one color index for its icon.
 */
public class NotificationStyle extends WidgetStyle {

    private int color;

    public NotificationStyle() {
    }

    /**
     * Used by AppTheme when the primary color index moves to a new slot.
     */
    public NotificationStyle(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }
}
