/*
 * Gson-filled holder of text style names and an icon color for the device list, returned unchanged
 * by the getters.
 */
package com.zenbefen.android.themes.styles;

import com.google.gson.annotations.SerializedName;

public class DevicesStyle {

    private String metafieldNameTextStyle;

    private String nameTextStyle;

    /**
     * The JSON key is "descTextStyle", so renaming this field does not change what is read.
     */
    @SerializedName("descTextStyle")
    private String descriptionTextStyle;

    private String createTextStyle;

    private int iconColor;

    public DevicesStyle() {
    }

    public String getMetafieldNameTextStyle() {
        return metafieldNameTextStyle;
    }

    public String getNameTextStyle() {
        return nameTextStyle;
    }

    public String getDescriptionTextStyle() {
        return descriptionTextStyle;
    }

    public String getCreateTextStyle() {
        return createTextStyle;
    }

    public int getIconColor() {
        return iconColor;
    }

}
