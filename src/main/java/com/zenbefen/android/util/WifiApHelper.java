/*
 * Reports whether the device's Wi-Fi access point is on. It calls WifiManager's getWifiApState
 * through reflection and maps the returned integer onto a private enum by position. Any reflection
 * failure, an out-of-range value or a call after release() yields the FAILED state, and
 * isWifiApEnabled then answers false.
 */
package com.zenbefen.android.util;

import android.net.wifi.WifiManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Helper class that facilitates the retrieval of the current state of the
 * phone's WiFi access point.
 */
public final class WifiApHelper {

    /**
     * WifiAp state.
     */
    private enum WifiApState {
        /**
         * Declaration order is the mapping: indices 0 to 4 select these constants in turn.
         * Reordering them changes which reported value counts as enabled.
         */
        WIFI_AP_STATE_DISABLING, WIFI_AP_STATE_DISABLED, WIFI_AP_STATE_ENABLING, WIFI_AP_STATE_ENABLED, WIFI_AP_STATE_FAILED
    }

    private WifiManager wifiManager;

    public WifiApHelper(WifiManager wifiManager) {
        this.wifiManager = wifiManager;
    }

    public void release() {
        // From here on the helper holds no manager, and every later query reports FAILED.
        wifiManager = null;
    }

    private WifiApState getWifiApState() {
        if (wifiManager == null) {
            return WifiApState.WIFI_AP_STATE_FAILED;
        }

        try {
            Method method = wifiManager.getClass().getMethod("getWifiApState");
            int wifiApState = (Integer) method.invoke(wifiManager);
            // Values above 10 are shifted down by 10, so a reported 13 becomes index 3,
            // WIFI_AP_STATE_ENABLED, the same result as a reported 3.
            if (wifiApState > 10) {
                wifiApState = wifiApState - 10;
            }

            // Invoke enum by parsing index
            Class<WifiApState> wifiApStateClass = WifiApState.class;
            final WifiApState[] states = wifiApStateClass
                    .getEnumConstants();
            // A negative or too-large index throws ArrayIndexOutOfBoundsException, which the catch
            // below turns into FAILED.
            return states[wifiApState];
        } catch (SecurityException | NoSuchMethodException | IllegalArgumentException | InvocationTargetException | IllegalAccessException | ArrayIndexOutOfBoundsException e) {
            return WifiApState.WIFI_AP_STATE_FAILED;
        }
    }

    /**
     * @return true if Wi-Fi AP enabled.
     */
    public boolean isWifiApEnabled() {
        return getWifiApState() == WifiApState.WIFI_AP_STATE_ENABLED;
    }

}
