/*
 * Holds a joystick's background fill and stroke colors with alphas and widths, plus the handle's
 * stroke color and width. The handle has no alpha field. With no initializers, every value is 0
 * until assigned.
 */
package com.zenbefen.android.themes.styles.widgets;

import com.zenbefen.android.themes.styles.WidgetStyle;

public class JoystickStyle extends WidgetStyle {

    private int backgroundColor;
    private float backgroundAlpha;

    private int backgroundStrokeColor;
    private float backgroundStrokeAlpha;
    private int backgroundStrokeWidth;

    private int handleStrokeColor;
    private int handleStrokeWidth;

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public float getBackgroundAlpha() {
        return backgroundAlpha;
    }

    public int getBackgroundStrokeColor() {
        return backgroundStrokeColor;
    }

    public float getBackgroundStrokeAlpha() {
        return backgroundStrokeAlpha;
    }

    public int getBackgroundStrokeWidth() {
        return backgroundStrokeWidth;
    }

    public int getHandleStrokeColor() {
        return handleStrokeColor;
    }

    public int getHandleStrokeWidth() {
        return handleStrokeWidth;
    }
}
