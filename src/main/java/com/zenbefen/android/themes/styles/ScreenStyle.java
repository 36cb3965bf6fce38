/*
 * Base style for screens that resolves a background either as a named theme gradient or as a
 * single color, both through the given AppTheme.
 */
package com.zenbefen.android.themes.styles;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.zenbefen.android.themes.AppTheme;

public class ScreenStyle {

    private int backgroundColor;
    private String backgroundGradient;

    public ScreenStyle() {
    }

    public Drawable getBackgroundDrawable(AppTheme appTheme) {
        Drawable backgroundDrawable;

        // The gradient name is tried first; an unknown name falls back to the plain color instead
        // of failing.
        if (backgroundGradient != null) {
            GradientStyle gradientStyle = appTheme.getGradientStyle(backgroundGradient);
            if (gradientStyle != null) {
                return gradientStyle.createBackgroundDrawable(appTheme);
            }
        }

        // Reached when no gradient name is set or the theme has none by that name; a missing color
        // value is parsed from 0.
        backgroundDrawable = new ColorDrawable(appTheme.parseColor(backgroundColor));

        return backgroundDrawable;
    }

    /**
     * Gives one color that matches getBackgroundDrawable: for a gradient with colors {x, y} it
     * returns parseColor(x).
     */
    public int getBackgroundColor(AppTheme appTheme) {
        int color;

        if (backgroundGradient != null) {
            GradientStyle gradientStyle = appTheme.getGradientStyle(backgroundGradient);
            if (gradientStyle != null) {
                int[] colors = gradientStyle.getColors();
                if (colors != null) {
                    // Uses only the first gradient color; an empty array would throw here, as only
                    // null is checked.
                    color = colors[0];
                    return appTheme.parseColor(color);
                }
            }
        }

        color = backgroundColor;

        return appTheme.parseColor(color);
    }

}
