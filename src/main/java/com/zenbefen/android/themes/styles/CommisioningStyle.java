/*
 * Plain value holder for the commissioning screen's look, filled by Gson from matching JSON keys,
 * with the nested block under the key "QR" read into QRProvisioningStyle. Colors are raw ints and
 * text styles are strings; nothing here parses or checks them, so an absent key leaves 0 or null
 * and the getters pass that on as it is.
 */
package com.zenbefen.android.themes.styles;

import com.google.gson.annotations.SerializedName;

public class CommisioningStyle {

    private int progressColor;

    private String titleTextStyle;
    private String subtitleTextStyle;
    private String messageTextStyle;

    /**
     * Null when the JSON has no "QR" object, so callers must check before reading its colors.
     */
    @SerializedName("QR")
    private QRProvisioningStyle qrProvisioningStyle;

    private String cancelWaitTextStyle;
    private String cancelDefaultTextStyle;

    public CommisioningStyle() {
    }

    public int getProgressColor() {
        return progressColor;
    }

    public QRProvisioningStyle getQrProvisioningStyle() {
        return qrProvisioningStyle;
    }

    public String getTitleTextStyle() {
        return titleTextStyle;
    }

    public String getSubtitleTextStyle() {
        return subtitleTextStyle;
    }

    public String getCancelWaitTextStyle() {
        return cancelWaitTextStyle;
    }

    public String getCancelDefaultTextStyle() {
        return cancelDefaultTextStyle;
    }

    public String getMessageTextStyle() {
        return messageTextStyle;
    }

    /**
     * Nested settings for the QR part, with the same rule that absent keys stay 0 or null.
     */
    public static class QRProvisioningStyle {

        private int backgroundColor;

        private String messageTextStyle;
        private String addDeviceTextStyle;

        private int iconColor;

        public int getBackgroundColor() {
            return backgroundColor;
        }

        public String getMessageTextStyle() {
            return messageTextStyle;
        }

        public String getAddDeviceTextStyle() {
            return addDeviceTextStyle;
        }

        public int getIconColor() {
            return iconColor;
        }

    }

}
