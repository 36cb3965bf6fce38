/*
 * Holds one text appearance (size, color, font key, alpha, uppercase flag, line height) and scales
 * sizes for the screen class reported by DimensionUtils. On tablets sizes are multiplied by 4/3
 * and on small screens by 3/4, and the tablet check runs first, so it wins if both are true. The
 * font is kept as a key and is turned into a font name only when getFont is given an AppTheme.
 */
package com.zenbefen.android.themes.styles;

import android.content.Context;

import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.util.DimensionUtils;

public class TextStyle {

    public static final String FONT_PRIMARY = "primary";
    public static final String FONT_SECONDARY = "secondary";
    public static final String FONT_TERMINAL = "terminal";

    /**
     * Only the copy constructors assign these, so an instance from the no-arg constructor keeps
     * size 0, color 0, font FONT_PRIMARY, alpha 1, uppercase false and line height 0.
     */
    private int size;
    private int color;
    private String font = FONT_PRIMARY;
    private float alpha = 1f;
    private boolean uppercase;
    private int lineHeight;

    public static int getScaledSize(Context context, TextStyle textStyle) {
        return getScaledSize(context, textStyle.size);
    }

    /**
     * Multiplies before dividing and truncates, so 14 becomes 56/3 = 18 on a tablet and 42/4 = 10
     * on a small screen; sizes above a quarter of Integer.MAX_VALUE overflow in the
     * multiplication.
     */
    public static int getScaledSize(Context context, int originSize) {
        if (DimensionUtils.isTablet(context)) {
            return originSize * 4 / 3;
        } else if (DimensionUtils.isSmallScreen(context)) {
            return originSize * 3 / 4;
        }
        return originSize;
    }

    /**
     * The float variant keeps the fraction: 14 becomes 18.67 on a tablet and 10.5 on a small
     * screen.
     */
    public static float getScaledSize(Context context, float originSize) {
        if (DimensionUtils.isTablet(context)) {
            return originSize * 4f / 3f;
        } else if (DimensionUtils.isSmallScreen(context)) {
            return originSize * 3f / 4f;
        }
        return originSize;
    }

    public static int getScaledTabletSize(Context context, TextStyle textStyle) {
        return getScaledTabletSize(context, textStyle.size);
    }

    /**
     * Enlarges on tablets only and never shrinks for small screens, so 14 stays 14 there.
     */
    public static int getScaledTabletSize(Context context, int originSize) {
        return DimensionUtils.isTablet(context) ? originSize * 4 / 3 : originSize;
    }

    public TextStyle() {
    }

    public TextStyle(TextStyle textStyle) {
        this.size = textStyle.size;
        this.color = textStyle.color;
        this.font = textStyle.font;
        this.alpha = textStyle.alpha;
        this.uppercase = textStyle.uppercase;
        this.lineHeight = textStyle.lineHeight;
    }

    /**
     * The same copy as the single-argument constructor, except that the color comes from the
     * argument.
     */
    public TextStyle(TextStyle textStyle, int color) {
        this.size = textStyle.size;
        this.color = color;
        this.font = textStyle.font;
        this.alpha = textStyle.alpha;
        this.uppercase = textStyle.uppercase;
        this.lineHeight = textStyle.lineHeight;
    }

    public int getLineHeight() {
        return lineHeight;
    }

    public int getSize() {
        return size;
    }

    public int getColor() {
        return color;
    }

    /**
     * Passes the stored key to the theme's lookup; a null appTheme throws NullPointerException.
     */
    public String getFont(AppTheme appTheme) {
        return appTheme.getFont(font);
    }

    public String getFontName() {
        return font;
    }

    public float getAlpha() {
        return alpha;
    }

    public boolean isUppercase() {
        return uppercase;
    }

}
