/*
 * Holds a slider's path, progress, strips and handle settings: colors, alphas, corner radii,
 * stroke width and shadow. The fields are only read through getters. The handle stroke color alone
 * starts at the NON_COLOR constant instead of 0, letting callers tell an unassigned stroke color
 * apart from an assigned 0.
 */
package com.zenbefen.android.themes.styles.widgets;

import com.zenbefen.android.themes.styles.WidgetStyle;

public class SliderStyle extends WidgetStyle {

    /**
     * Public so callers can compare getHandleStrokeColor() against it. The check only says whether
     * the value differs from this constant, not whether it was ever assigned.
     */
    public static final int NON_COLOR = 0x80000000;

    private int pathColor;
    private float pathAlpha;
    private int pathCornerRadius;
    private int progressCornerRadius;

    /**
     * Defaults to false; the class itself never reads this flag together with stripsColor.
     */
    private boolean stripsStrictColor = false;
    private int stripsColor;

    private int handleFillColor;
    /**
     * Starts at NON_COLOR, while handleFillColor and the shadow color start at 0.
     */
    private int handleStrokeColor = NON_COLOR;
    private int handleStrokeWidth;
    private int handleCornerRadius;

    private int handleShadowColor;
    /**
     * Shadow alpha and blur have no initializers, so both are 0 unless assigned.
     */
    private float handleShadowAlpha;
    private float handleShadowBlur;

    public int getStripsColor() {
        return stripsColor;
    }

    public boolean isStripsStrictColor() {
        return stripsStrictColor;
    }

    public int getHandleStrokeColor() {
        return handleStrokeColor;
    }

    public int getHandleStrokeWidth() {
        return handleStrokeWidth;
    }

    public int getHandleFillColor() {
        return handleFillColor;
    }

    public int getHandleCornerRadius() {
        return handleCornerRadius;
    }

    public int getHandleShadowColor() {
        return handleShadowColor;
    }

    public float getHandleShadowAlpha() {
        return handleShadowAlpha;
    }

    public float getHandleShadowBlur() {
        return handleShadowBlur;
    }

    public int getPathColor() {
        return pathColor;
    }

    public float getPathAlpha() {
        return pathAlpha;
    }

    public int getPathCornerRadius() {
        return pathCornerRadius;
    }

    public int getProgressCornerRadius() {
        return progressCornerRadius;
    }
}
