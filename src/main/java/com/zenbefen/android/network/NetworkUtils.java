/*
 * Groups three static helpers that read connectivity state: the active NetworkInfo, a Wi-Fi check
 * on that info, and the choice of a network for outgoing traffic. Each accepts a null manager or
 * info and answers null or false instead of throwing.
 */
package com.zenbefen.android.network;

import android.annotation.TargetApi;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.os.Build;

/**
 * Small helpers over ConnectivityManager that tolerate a missing manager.
 */
public final class NetworkUtils {

    private NetworkUtils() {
    }

    /**
     * The active network's info, or null when there is none (or no manager).
     */
    public static NetworkInfo getActiveNetworkInfo(ConnectivityManager connectivityManager) {
        // Returning null here lets callers treat a missing manager exactly like having no network.
        if (connectivityManager == null) {
            return null;
        }
        return connectivityManager.getActiveNetworkInfo();
    }

    /**
     * True when the active network is a connected Wi-Fi with a known network id.
     */
    public static boolean isWifiConnected(NetworkInfo info, WifiInfo wifiInfo) {
        if (info == null || wifiInfo == null) {
            return false;
        }
        // All three must hold; getNetworkId gives -1 when the Wi-Fi info has no configured
        // network, so such a link counts as not connected.
        return info.getType() == ConnectivityManager.TYPE_WIFI
                && info.isConnected()
                && wifiInfo.getNetworkId() != -1;
    }

    /**
     * The network HTTP requests should go through: the active one, or else the first network
     * with internet capability. Null when there is none.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static Network findActiveNetwork(ConnectivityManager connectivityManager) {
        if (connectivityManager == null) {
            return null;
        }
        // getActiveNetwork exists from API 23; on API 21 and 22 the method goes straight to the
        // scan below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Network active = connectivityManager.getActiveNetwork();
            if (active != null) {
                return active;
            }
        }
        // Fallback scan: the first network in getAllNetworks order that has internet capability
        // and reports connected wins; from API 23 it runs only when no network is active.
        for (Network network : connectivityManager.getAllNetworks()) {
            NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(network);
            // Capabilities are null for a network that vanished between the listing and this
            // query, so such a network is skipped.
            if (capabilities != null && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
                NetworkInfo info = connectivityManager.getNetworkInfo(network);
                if (info != null && info.isConnected()) {
                    return network;
                }
            }
        }
        return null;
    }
}
