/*
 * Picks a readable label for a Bluetooth device, falling back from the device's own name to a
 * supplied name and then to its hardware address.
 */
package com.zenbefen.android.util;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.text.TextUtils;

public final class BluetoothDeviceNames {

    /**
     * Lint's permission check is suppressed, so callers must hold whatever Bluetooth permission
     * getName needs on the running platform. The order is device name, then fallbackName, then
     * address; a null or empty string counts as missing for both names.
     */
    @SuppressLint("MissingPermission")
    public static String getDeviceDisplayName(BluetoothDevice device, String fallbackName) {
        String deviceName = device.getName();

        if (!TextUtils.isEmpty(deviceName)) {
            return deviceName;
        }
        if (!TextUtils.isEmpty(fallbackName)) {
            return fallbackName;
        }
        return device.getAddress();
    }

    /**
     * Like getDeviceDisplayName with no fallback name: a null or empty device name yields the
     * address.
     */
    @SuppressLint("MissingPermission")
    public static String getDeviceName(BluetoothDevice device) {
        String deviceName = device.getName();
        if (!TextUtils.isEmpty(deviceName)) {
            return deviceName;
        }
        return device.getAddress();
    }
}
