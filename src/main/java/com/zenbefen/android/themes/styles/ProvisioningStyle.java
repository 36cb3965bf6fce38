/*
 * Provisioning flow settings built on ScreenStyle's background handling, with text styles and
 * colors for the start, step, error, success and add-device states, plus nested styles for the
 * Wi-Fi scan and device setup screens. Gson fills them from JSON; the nested blocks come from the
 * keys "WiFiScan" and "DeviceSetup" and are null when those keys are missing. Every getter returns
 * its stored value as it is, and colors are raw ints that have not been through
 * AppTheme.parseColor. Fields given an initial value keep it when the JSON omits them; the rest
 * default to 0, 0f or null.
 */
package com.zenbefen.android.themes.styles;

import com.google.gson.annotations.SerializedName;

/**
 * Final, so no other style can extend provisioning settings.
 */
public final class ProvisioningStyle extends ScreenStyle {

    private String startTitleTextStyle;
    private String startMessageTextStyle;
    private String titleTextStyle;
    private String messageTextStyle;
    private String helpButtonTextStyle;
    private String changeButtonTextStyle;
    private String cancelButtonTextStyle;

    private String checkBoxTextStyle;
    /**
     * Each color is paired with the text style just above it; both are read as they are, and an
     * absent color is 0.
     */
    private int checkBoxColor;

    private String errorTextStyle;
    private int errorColor;

    private String stepTextStyle;
    private int stepColor;

    private String addDeviceButtonTextStyle;
    private int addDeviceIconColor;

    private int iconColor;
    private int successColor;

    /**
     * The key is spelled "WiFiScan" while the field and type use "Wifi" and "WiFi"; the
     * annotation, not the field name, decides which key is read.
     */
    @SerializedName("WiFiScan")
    private WiFiScanScreenStyle wifiScanScreenStyle;

    /**
     * Null when the JSON lacks "DeviceSetup", so callers must check before reading the setup
     * screen's values.
     */
    @SerializedName("DeviceSetup")
    private DeviceSetupScreenStyle deviceSetupScreenStyle;

    public ProvisioningStyle() {
    }

    public String getStartTitleTextStyle() {
        return startTitleTextStyle;
    }

    public String getStartMessageTextStyle() {
        return startMessageTextStyle;
    }

    public int getSuccessColor() {
        return successColor;
    }

    public int getIconColor() {
        return iconColor;
    }

    public String getTitleTextStyle() {
        return titleTextStyle;
    }

    public String getMessageTextStyle() {
        return messageTextStyle;
    }

    public String getChangeButtonTextStyle() {
        return changeButtonTextStyle;
    }

    public String getCancelButtonTextStyle() {
        return cancelButtonTextStyle;
    }

    public String getHelpButtonTextStyle() {
        return helpButtonTextStyle;
    }

    public String getCheckBoxTextStyle() {
        return checkBoxTextStyle;
    }

    public int getCheckBoxColor() {
        return checkBoxColor;
    }

    public String getErrorTextStyle() {
        return errorTextStyle;
    }

    public int getErrorColor() {
        return errorColor;
    }

    public String getStepTextStyle() {
        return stepTextStyle;
    }

    public int getStepColor() {
        return stepColor;
    }

    public String getAddDeviceButtonTextStyle() {
        return addDeviceButtonTextStyle;
    }

    public int getAddDeviceIconColor() {
        return addDeviceIconColor;
    }

    public WiFiScanScreenStyle getWifiScanScreenStyle() {
        return wifiScanScreenStyle;
    }

    public DeviceSetupScreenStyle getDeviceSetupScreenStyle() {
        return deviceSetupScreenStyle;
    }

    /**
     * Wi-Fi scan list settings: header, empty-state and device name text styles, background,
     * separator and device icon values.
     */
    public static final class WiFiScanScreenStyle {

        private String headerTextStyle;
        private String emptyTextStyle;
        private String deviceNameTextStyle;

        private int backgroundColor;

        private int separatorColor;
        /**
         * Separator and unsupported-device alphas have no initializer, so an absent key gives 0f,
         * unlike deviceIconAlpha below.
         */
        private float separatorAlpha;

        private float notSupportDeviceAlpha;

        private int deviceIconColor;
        /**
         * Defaults to 0.25 and keeps it when the JSON omits the key, because Gson uses the
         * no-argument constructor.
         */
        private float deviceIconAlpha = 0.25f;

        public WiFiScanScreenStyle() {
        }

        public float getNotSupportDeviceAlpha() {
            return notSupportDeviceAlpha;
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

        public String getHeaderTextStyle() {
            return headerTextStyle;
        }

        public String getDeviceNameTextStyle() {
            return deviceNameTextStyle;
        }

        public int getDeviceIconColor() {
            return deviceIconColor;
        }

        public float getDeviceIconAlpha() {
            return deviceIconAlpha;
        }

        public String getEmptyTextStyle() {
            return emptyTextStyle;
        }

    }

    /**
     * Device setup screen settings: title, message and step text styles, an icon color, progress
     * bar colors and alphas, and a group of values for the recent-device area.
     */
    public static final class DeviceSetupScreenStyle {

        private String titleTextStyle;
        private String messageTextStyle;
        private String stepTextStyle;
        private int iconColor;

        private int progressBarBgColor;
        /**
         * Progress bar alphas start at 1, so the bar stays opaque unless the JSON says otherwise.
         */
        private float progressBarBgAlpha = 1f;

        private int progressBarProgressColor;
        private float progressBarProgressAlpha = 1f;

        /**
         * A shadow name kept as a string; nothing in this class resolves it.
         */
        private String recentElementShadow;

        /**
         * Corner radii are plain ints with no unit conversion here; an absent key gives 0, meaning
         * square corners if used directly.
         */
        private int recentDeviceCornersRadius;
        private int recentLayoutCornersRadius;
        private int recentLayoutBg;
        /**
         * Each recent-area color has an alpha right after it that starts at 1, so a JSON that sets
         * only the color still draws it opaque.
         */
        private float recentLayoutAlpha = 1f;
        private int recentDragColor;
        private float recentDragAlpha = 1f;
        private int recentDeviceIconBgColor;
        private float recentDeviceIconBgAlpha = 1f;

        /**
         * Text style names for the recent-device header, device name and metadata name and value,
         * each null when absent.
         */
        private String recentHeaderTextStyle;
        private String recentDeviceNameTextStyle;
        private String recentMetaNameTextStyle;
        private String recentMetaValueTextStyle;

        public DeviceSetupScreenStyle() {
        }

        public String getRecentElementShadow() {
            return recentElementShadow;
        }

        public int getRecentDeviceCornersRadius() {
            return recentDeviceCornersRadius;
        }

        public int getRecentLayoutCornersRadius() {
            return recentLayoutCornersRadius;
        }

        public int getRecentLayoutBg() {
            return recentLayoutBg;
        }

        public float getRecentLayoutAlpha() {
            return recentLayoutAlpha;
        }

        public int getRecentDragColor() {
            return recentDragColor;
        }

        public float getRecentDragAlpha() {
            return recentDragAlpha;
        }

        public int getRecentDeviceIconBgColor() {
            return recentDeviceIconBgColor;
        }

        public float getRecentDeviceIconBgAlpha() {
            return recentDeviceIconBgAlpha;
        }

        public String getRecentHeaderTextStyle() {
            return recentHeaderTextStyle;
        }

        public String getRecentDeviceNameTextStyle() {
            return recentDeviceNameTextStyle;
        }

        public String getRecentMetaNameTextStyle() {
            return recentMetaNameTextStyle;
        }

        public String getRecentMetaValueTextStyle() {
            return recentMetaValueTextStyle;
        }

        public String getMessageTextStyle() {
            return messageTextStyle;
        }

        public String getStepTextStyle() {
            return stepTextStyle;
        }

        public int getProgressBarBgColor() {
            return progressBarBgColor;
        }

        public float getProgressBarBgAlpha() {
            return progressBarBgAlpha;
        }

        public int getProgressBarProgressColor() {
            return progressBarProgressColor;
        }

        public float getProgressBarProgressAlpha() {
            return progressBarProgressAlpha;
        }

        public String getTitleTextStyle() {
            return titleTextStyle;
        }

        public int getIconColor() {
            return iconColor;
        }

    }

}
