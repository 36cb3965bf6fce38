/*
 * Builds a rectangular linear-gradient drawable from a list of theme color values, each passed
 * through AppTheme.parseColor in order before it is given to GradientDrawable.
 */
package com.zenbefen.android.themes.styles;

import android.graphics.drawable.GradientDrawable;

import com.zenbefen.android.themes.AppTheme;

public class GradientStyle {

    private int[] colors;

    private int angle;

    public GradientStyle() {
    }

    public int[] getColors() {
        return colors;
    }

    public int getAngle() {
        return angle;
    }

    public GradientDrawable createBackgroundDrawable(AppTheme appTheme) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);

        int[] zenbefenColors = colors;
        // With no colors the drawable is still returned, as a rectangle with no colors or
        // orientation set.
        if (zenbefenColors != null) {
            int[] androidColors = new int[zenbefenColors.length];

            int i = 0;
            for (int zenbefenColor : zenbefenColors) {
                // The parsed array keeps the input order, so the first value becomes the top-left
                // end of the gradient.
                androidColors[i++] = appTheme.parseColor(zenbefenColor);
            }

            gradientDrawable.setColors(androidColors);
            gradientDrawable.setOrientation(GradientDrawable.Orientation.TL_BR);
        }

        return gradientDrawable;
    }

}
