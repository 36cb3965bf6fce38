/*
 * Gson-filled holder for the export screen's text styles and colors, with a nested
 * ProjectMenuStyle read from the JSON key "ProjectMenu". The getters return stored values
 * unchanged, so a key missing from the JSON shows up as null for strings and 0 for numbers. No
 * method here converts colors; callers receive the raw ints.
 */
package com.zenbefen.android.themes.styles;

import com.google.gson.annotations.SerializedName;

public class ExportStyle {

    private String titleTextStyle;

    private String messageTextStyle;
    private String messageBoldTextStyle;
    private String subtitleTextStyle;
    private String checkBoxTextStyle;
    private String checkBoxProvisioningTextStyle;
    private String linkTextStyle;

    private int iconColor;
    private String appNameSmallTextStyle;
    private String appNameLargeTextStyle;

    private int checkedColor;

    /**
     * Null when the JSON has no "ProjectMenu" object.
     */
    @SerializedName("ProjectMenu")
    private ProjectMenuStyle projectMenuStyle;

    public ExportStyle() {
    }

    public String getMessageBoldTextStyle() {
        return messageBoldTextStyle;
    }

    public ProjectMenuStyle getProjectMenuStyle() {
        return projectMenuStyle;
    }

    public int getCheckedColor() {
        return checkedColor;
    }

    public String getAppNameLargeTextStyle() {
        return appNameLargeTextStyle;
    }

    public String getAppNameSmallTextStyle() {
        return appNameSmallTextStyle;
    }

    public String getSubtitleTextStyle() {
        return subtitleTextStyle;
    }

    public String getCheckBoxProvisioningTextStyle() {
        return checkBoxProvisioningTextStyle;
    }

    public String getLinkTextStyle() {
        return linkTextStyle;
    }

    public String getTitleTextStyle() {
        return titleTextStyle;
    }

    public String getMessageTextStyle() {
        return messageTextStyle;
    }

    public String getCheckBoxTextStyle() {
        return checkBoxTextStyle;
    }

    public int getIconColor() {
        return iconColor;
    }

    /**
     * Settings for the project menu: label and device text styles, background, separator and icon
     * colors.
     */
    public final static class ProjectMenuStyle {

        private String labelTextStyle;

        private int backgroundColor;
        private int separatorColor;

        /**
         * A float read as it is, with 0 when absent; no range is enforced here.
         */
        private float separatorAlpha;

        private String deviceNameTextStyle;
        /**
         * Read from the key "deviceDescTextStyle", not the field name.
         */
        @SerializedName("deviceDescTextStyle")
        private String deviceDescriptionTextStyle;
        private String deviceAddTextStyle;

        private int iconColor;

        public ProjectMenuStyle() {
        }

        public String getLabelTextStyle() {
            return labelTextStyle;
        }

        public int getBackgroundColor() {
            return backgroundColor;
        }

        public int getSeparatorColor() {
            return separatorColor;
        }

        public float getSeparatorAlpha() {
            return separatorAlpha;
        }

        public String getDeviceNameTextStyle() {
            return deviceNameTextStyle;
        }

        public String getDeviceDescriptionTextStyle() {
            return deviceDescriptionTextStyle;
        }

        public String getDeviceAddTextStyle() {
            return deviceAddTextStyle;
        }

        public int getIconColor() {
            return iconColor;
        }

    }

}
