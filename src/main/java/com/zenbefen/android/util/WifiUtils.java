/*
 * Tells a secured Wi-Fi network from an open one by scanning the capabilities text for any of a
 * fixed set of security-mode substrings.
 */
package com.zenbefen.android.util;

/**
 * Helpers for Wi-Fi scan results.
 */
public final class WifiUtils {

    /**
     * Matching is a case-sensitive substring test, and any one hit is enough.
     */
    private static final String[] SECURITY_MODES = {"WEP", "PSK", "EAP", "SAE"};

    private WifiUtils() {
    }

    /**
     * True when a scan result's capabilities string names a security mode, for example
     * "[WPA2-PSK-CCMP][ESS]". An open network lists only flags such as "[ESS]".
     */
    public static boolean isSecured(String capabilities) {
        // Missing capabilities count as an open network.
        if (capabilities == null) {
            return false;
        }
        for (String mode : SECURITY_MODES) {
            if (capabilities.contains(mode)) {
                return true;
            }
        }
        return false;
    }

}
