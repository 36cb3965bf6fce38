/*
 * Holds one text style name behind a getter; the field is null until something assigns it.
 */
package com.zenbefen.android.themes.styles.settings;

public class TimerSettingsStyle {

    /**
     * Name of the text style used for the start/stop interval labels.
     */
    private String intervalBorderTextStyle;

    public String getIntervalBorderTextStyle() {
        return intervalBorderTextStyle;
    }
}
