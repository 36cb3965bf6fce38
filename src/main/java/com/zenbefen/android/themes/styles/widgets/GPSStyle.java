/*
 * Plain holder of the disabled-state colour index and alpha; disabledColor starts at 0.
 */
package com.zenbefen.android.themes.styles.widgets;

import com.zenbefen.android.themes.styles.WidgetStyle;

/**
 * Public fields, read directly by the GPS widgets. disabledAlpha defaults to 1f.
 */
public class GPSStyle extends WidgetStyle {

    public int disabledColor;
    /**
     * The initializer runs in the implicit no-arg constructor, so 1f stays when the theme omits
     * the key.
     */
    public float disabledAlpha = 1f;
}
