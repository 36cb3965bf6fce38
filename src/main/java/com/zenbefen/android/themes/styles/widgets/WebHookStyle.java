/*
 * Keeps a single icon color index with no setter. Its value is whatever a constructor gave it, 0
 * by default, as returned by getColor.
 */
package com.zenbefen.android.themes.styles.widgets;

import com.zenbefen.android.themes.styles.WidgetStyle;

/**
 * Icon-only widget: the theme gives one color index for its icon.
 */
public class WebHookStyle extends WidgetStyle {

    private int color;

    public WebHookStyle() {
    }

    /**
     * Used by AppTheme when the primary color index moves to a new slot.
     */
    public WebHookStyle(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }
}
