/*
 * Holds the colors, separator settings, text style names and gradient arrays for a theme's body
 * area, read back through plain getters. The second constructor builds a variant of an existing
 * Body that keeps its values but takes a different palette. The getters return the stored arrays
 * themselves, so a caller that writes into a returned array changes this object.
 */
package com.zenbefen.android.themes.styles.settings;

import org.apache.commons.lang3.ArrayUtils;

public class Body {

    private int[] customizedPalette;
    private int backgroundColor;
    private int illustrationsBackgroundColor;
    private int separatorColor;
    private float separatorAlpha;

    private String labelTextStyle;
    private String promptTextStyle;

    private int[] warmGradient;
    private int[] coldGradient;

    /**
     * Leaves every field at its Java default: zero colors, 0f alpha, and null strings and arrays.
     */
    public Body() {
    }

    /**
     * Takes every field from style except the palette, which comes from the palette argument as
     * given. style's own customizedPalette is not carried over. The gradients alone pass through
     * ArrayUtils.clone. style must not be null.
     */
    public Body(Body style, int[] palette) {
        this.backgroundColor = style.backgroundColor;
        this.illustrationsBackgroundColor = style.illustrationsBackgroundColor;
        this.separatorColor = style.separatorColor;
        this.separatorAlpha = style.separatorAlpha;

        this.labelTextStyle = style.labelTextStyle;
        this.promptTextStyle = style.promptTextStyle;
        // The palette is kept by reference, so later writes to the caller's array show up through
        // getCustomizedPalette.
        this.customizedPalette = palette;

        // Cloning gives the new Body its own gradient arrays, so edits to one Body's gradients
        // never reach the other. A null gradient stays null, because ArrayUtils.clone returns null
        // for null input.
        this.warmGradient = ArrayUtils.clone(style.warmGradient);
        this.coldGradient = ArrayUtils.clone(style.coldGradient);
    }

    public int[] getCustomizedPalette() {
        return this.customizedPalette;
    }

    public int[] getWarmGradient() {
        return this.warmGradient;
    }

    public int[] getColdGradient() {
        return this.coldGradient;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public int getIllustrationsBackgroundColor() {
        return illustrationsBackgroundColor;
    }

    public int getSeparatorColor() {
        return separatorColor;
    }

    public float getSeparatorAlpha() {
        return separatorAlpha;
    }

    public String getLabelTextStyle() {
        return labelTextStyle;
    }

    public String getPromptTextStyle() {
        return promptTextStyle;
    }
}
