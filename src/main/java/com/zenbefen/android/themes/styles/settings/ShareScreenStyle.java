package com.zenbefen.android.themes.styles.settings;

/**
 * Holds a background color and the text styles for a title, subtitle and message, each returned as
 * stored.
 */
public class ShareScreenStyle {

    private int backgroundColor;
    private String titleTextStyle;
    private String subtitleTextStyle;
    private String messageTextStyle;

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public String getTitleTextStyle() {
        return titleTextStyle;
    }

    public String getSubtitleTextStyle() {
        return subtitleTextStyle;
    }

    public String getMessageTextStyle() {
        return messageTextStyle;
    }
}
