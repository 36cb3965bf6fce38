package com.zenbefen.android.themes.styles.settings;

import com.google.gson.annotations.SerializedName;

/**
 * Holds a button style plus text styles for a user name and a connection label.
 */
public class TwitterSettingsStyle {

    /**
     * Gson fills this field from the JSON key "Button". Its contents use the ButtonStyleDetails
     * defaults.
     */
    @SerializedName("Button")
    private ButtonStyle.ButtonStyleDetails button;

    private String userNameTextStyle;
    private String connectedTextStyle;

    /**
     * The getter name differs from both the field name and the JSON key.
     */
    public ButtonStyle.ButtonStyleDetails getButtonStyle() {
        return button;
    }

    public String getUserNameTextStyle() {
        return userNameTextStyle;
    }

    public String getConnectedTextStyle() {
        return connectedTextStyle;
    }
}
