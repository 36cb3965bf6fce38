/*
 * Link kinds a profile declares; only BLE_RAW profiles match discovered services.
 */
package com.zenbefen.android.communication.transport.bluetooth.profile;

public enum BluetoothLinkType {
    BLE_RAW,
    BLE_LIGHTBLUEBIN,
    BLUETOOTH_SERIAL
}
