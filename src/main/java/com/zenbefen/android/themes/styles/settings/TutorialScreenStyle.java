package com.zenbefen.android.themes.styles.settings;

/**
 * Carries three background colors, for the whole view, the image area and the text area, plus
 * title and description text styles.
 */
public class TutorialScreenStyle {

    private int backgroundColor;
    private int imageBackgroundColor;
    private int textBackgroundColor;

    private String titleTextStyle;
    private String descriptionTextStyle;

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public int getImageBackgroundColor() {
        return imageBackgroundColor;
    }

    public int getTextBackgroundColor() {
        return textBackgroundColor;
    }

    public String getTitleTextStyle() {
        return titleTextStyle;
    }

    public String getDescriptionTextStyle() {
        return descriptionTextStyle;
    }
}
