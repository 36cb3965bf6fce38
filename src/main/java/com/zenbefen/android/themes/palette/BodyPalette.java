/*
 * Holds the colors for a body, each value passed through AppTheme.parseColor: a main palette plus
 * optional warm and cold gradients, each kept in forward and reversed order. The AppTheme
 * constructor reads all three from the theme's widget body settings. refresh re-reads only the two
 * gradients, so the palette and any colors added through addColor survive it. A gradient array is
 * null whenever the theme supplies none, and hasGradients is true only when both are present.
 */
package com.zenbefen.android.themes.palette;

import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.styles.settings.Body;

public class BodyPalette {

    /**
     * Non-null once any constructor has returned; addColor swaps it for a longer copy instead of
     * changing it in place.
     */
    private int[] palette;

    /**
     * Warm and cold fields stay null after the two constructors that take no gradients, until
     * refresh fills them.
     */
    private int[] warmColors;
    private int[] coldColors;

    /**
     * Same colors as the forward arrays in the opposite order, parsed separately rather than
     * derived from them.
     */
    private int[] warmColorsReversed;
    private int[] coldColorsReversed;

    public BodyPalette(AppTheme appTheme) {
        Body body = appTheme.widgetSettings.body;
        int[] colorsRnd = body.getCustomizedPalette();
        int[] warm = body.getWarmGradient();
        int[] cold = body.getColdGradient();

        this.palette = parseColors(appTheme, colorsRnd);

        if (warm == null) {
            this.warmColors = null;
            this.warmColorsReversed = null;
        } else {
            this.warmColors = parseColors(appTheme, warm);
            this.warmColorsReversed = parseColors(appTheme, warm, true);
        }

        if (cold == null) {
            this.coldColors = null;
            this.coldColorsReversed = null;
        } else {
            this.coldColors = parseColors(appTheme, cold);
            this.coldColorsReversed = parseColors(appTheme, cold, true);
        }
    }

    /**
     * Fills only the palette from the given values, so hasGradients stays false until refresh
     * runs; an empty array gives an empty palette.
     */
    public BodyPalette(AppTheme appTheme, int[] colorsRnd) {
        int length = colorsRnd.length;
        this.palette = new int[length];
        for (int i = 0; i < length; i++) {
            int color = appTheme.parseColor(colorsRnd[i]);
            this.palette[i] = color;
        }
    }

    /**
     * Empty rather than null, so addColor can grow the palette from zero without a null check.
     */
    public BodyPalette() {
        this.palette = new int[0];
    }

    private static int[] parseColors(AppTheme appTheme, int[] colorsRnd) {
        return parseColors(appTheme, colorsRnd, false);
    }

    /**
     * With reverse set, index i reads from the far end: for {a, b, c}, length 3, i = 0 reads index
     * 2, giving c, b, a.
     */
    private static int[] parseColors(AppTheme appTheme, int[] colors, boolean reverse) {
        int length = colors.length;
        int[] parsedColors = new int[length];
        for (int i = 0; i < length; i++) {
            parsedColors[i] = appTheme.parseColor(reverse ? colors[(length - 1) - i] : colors[i]);
        }
        return parsedColors;
    }

    /**
     * Rebuilds both gradients from the theme's current body settings; a gradient the theme now
     * lacks becomes null again.
     */
    public void refresh(AppTheme appTheme) {
        Body body = appTheme.widgetSettings.body;
        int[] warm = body.getWarmGradient();
        int[] cold = body.getColdGradient();

        if (warm == null) {
            this.warmColors = null;
            this.warmColorsReversed = null;
        } else {
            this.warmColors = parseColors(appTheme, warm);
            this.warmColorsReversed = parseColors(appTheme, warm, true);
        }

        if (cold == null) {
            this.coldColors = null;
            this.coldColorsReversed = null;
        } else {
            this.coldColors = parseColors(appTheme, cold);
            this.coldColorsReversed = parseColors(appTheme, cold, true);
        }
    }

    /**
     * Each call copies the whole array: a palette of 2 becomes a new array of 3 with the color at
     * index 2.
     */
    public void addColor(int color) {
        int[] newColors = new int[this.palette.length + 1];
        System.arraycopy(this.palette, 0, newColors, 0, this.palette.length);
        newColors[this.palette.length] = color;
        this.palette = newColors;
    }

    public int[] getWarmColors() {
        return warmColors;
    }

    public int[] getColdColors() {
        return coldColors;
    }

    public int[] getWarmColorsReversed() {
        return warmColorsReversed;
    }

    public int[] getColdColorsReversed() {
        return coldColorsReversed;
    }

    /**
     * A single present gradient is not enough; both must be non-null.
     */
    public boolean hasGradients() {
        return warmColors != null && coldColors != null;
    }

}
