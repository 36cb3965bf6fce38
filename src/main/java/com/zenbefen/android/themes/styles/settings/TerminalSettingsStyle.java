package com.zenbefen.android.themes.styles.settings;

/**
 * Holds two label text styles and a palette array.
 */
public class TerminalSettingsStyle {

    private String textLabelTextStyle;
    private String fontLabelTextStyle;

    private int[] customizedPalette;

    public String getTextLabelTextStyle() {
        return textLabelTextStyle;
    }

    public String getFontLabelTextStyle() {
        return fontLabelTextStyle;
    }

    /**
     * Returns the stored array itself, not a copy, so writes to it change this object.
     */
    public int[] getCustomizedPalette() {
        return customizedPalette;
    }
}
