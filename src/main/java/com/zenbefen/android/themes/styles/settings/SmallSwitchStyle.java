package com.zenbefen.android.themes.styles.settings;

/**
 * Keeps a switch's background, selected and thumb colors. Background and selected each have their
 * own alpha.
 */
public class SmallSwitchStyle {

    private int backgroundColor;
    /**
     * Both alphas start at fully opaque (1.0f), unlike the colors, which start at 0.
     */
    private float backgroundAlpha = 1.0f;

    private int selectedColor;
    private float selectedAlpha = 1.0f;

    private int thumbColor;

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public float getBackgroundAlpha() {
        return backgroundAlpha;
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    public float getSelectedAlpha() {
        return selectedAlpha;
    }

    public int getThumbColor() {
        return thumbColor;
    }
}
