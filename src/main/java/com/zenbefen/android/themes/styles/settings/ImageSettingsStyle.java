package com.zenbefen.android.themes.styles.settings;

/**
 * Holds an image background color and alpha, plus a background color and text style for an index
 * label.
 */
public class ImageSettingsStyle {

    private int imageBgColor;
    /**
     * Starts fully opaque, so it reads 1.0 rather than 0 when nothing assigns it.
     */
    private float imageBgAlpha = 1.0f;

    private int indexBgColor;
    private String indexTextStyle;

    public int getImageBgColor() {
        return imageBgColor;
    }

    public float getImageBgAlpha() {
        return imageBgAlpha;
    }

    public int getIndexBgColor() {
        return indexBgColor;
    }

    public String getIndexTextStyle() {
        return indexTextStyle;
    }
}
