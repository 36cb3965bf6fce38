/*
 * Purchases screen settings with public text styles and three nested blocks read by Gson from the
 * keys "Battery", "BuyButton" and "LowEnergyAlert"; each block is null when its key is absent.
 */
package com.zenbefen.android.themes.styles;

import com.zenbefen.android.themes.styles.settings.ButtonStyle;
import com.google.gson.annotations.SerializedName;

public class Purchases {

    public String energyStatusTextStyle;
    public String energyBalanceTextStyle;
    public String choosePackTitleTextStyle;

    @SerializedName("Battery")
    public Battery battery;

    public String adsTitleTextStyle;
    public String freePriceTextStyle;

    @SerializedName("BuyButton")
    public ButtonStyle.ButtonStyleDetails buyButton;

    @SerializedName("LowEnergyAlert")
    public LowEnergyAlertStyle lowEnergyAlert;

    public Purchases() {
    }

    /**
     * Low energy alert settings: message, OK and cancel text styles, plus background and battery
     * colors that are 0 when absent.
     */
    public static class LowEnergyAlertStyle {
        public String messageTextStyle;
        public String okTextStyle;
        public String cancelTextStyle;

        public int backgroundColor;
        public int batteryColor;

        public LowEnergyAlertStyle() {
        }

    }

}
