/*
 * Holds the LED ring colour index, readable only through its getter and 0 when never set.
 */
package com.zenbefen.android.themes.styles.widgets;

import com.zenbefen.android.themes.styles.WidgetStyle;

public class LedStyle extends WidgetStyle {

    /**
     * Color index of the ring drawn around the LED.
     */
    private int strokeColor;

    public int getStrokeColor() {
        return strokeColor;
    }
}
