/*
 * Holds the eventor part of the settings theme, filled by Gson; elementButton stays null when the
 * theme JSON lacks the key.
 */
package com.zenbefen.android.themes.styles.settings;

import com.google.gson.annotations.SerializedName;

public class EventorSettingsStyle {

    /**
     * Button style of one eventor element (key "ElementButton"), used by ThemedButton for
     * "Eventor.Element".
     */
    @SerializedName("ElementButton")
    public ButtonStyle.ButtonStyleDetails elementButton;
}
