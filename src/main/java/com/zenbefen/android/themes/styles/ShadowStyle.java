/*
 * Shadow settings with conversions: the color merged with its alpha by AppTheme.parseColor, and
 * the dp radius turned into pixels for a radius or an elevation.
 */
package com.zenbefen.android.themes.styles;

import android.content.Context;

import com.zenbefen.android.util.DimensionUtils;
import com.zenbefen.android.themes.AppTheme;

public final class ShadowStyle {

    private int radius = 0;
    private int color;
    private float alpha = 0F;

    public ShadowStyle() {
    }

    public int getRadius() {
        return radius;
    }

    public int getColor() {
        return color;
    }

    public float getAlpha() {
        return alpha;
    }

    public int getColor(AppTheme appTheme) {
        // The stored alpha defaults to 0, so a shadow without an alpha key is passed to parseColor
        // with alpha 0.
        return appTheme.parseColor(color, alpha);
    }

    public int getRadius(Context context) {
        return DimensionUtils.dpToPxInt(radius, context);
    }

    public int getElevation(Context context) {
        // Elevation is three quarters of the radius in pixels: radius 8 at density 2 gives 16 px,
        // then 12.
        return (int) (3f * DimensionUtils.dpToPx(radius, context) / 4);
    }

}
