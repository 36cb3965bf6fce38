/*
 * The constants carry no fields; their name and ordinal are their only values.
 */
package com.zenbefen.android.model.enums;

/**
 * How a device reaches the server: through the network (ETHERNET) or through the phone over
 * Bluetooth classic or BLE.
 */
public enum ConnectionType {

    ETHERNET,
    BLUETOOTH,
    BLE

}
