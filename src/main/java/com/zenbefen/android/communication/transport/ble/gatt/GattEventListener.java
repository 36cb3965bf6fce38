package com.zenbefen.android.communication.transport.ble.gatt;

import android.bluetooth.BluetoothGattCharacteristic;

public interface GattEventListener {

    void onRead(BluetoothGattCharacteristic characteristic);

    void onWrite(BluetoothGattCharacteristic characteristic);

    void onChanged(BluetoothGattCharacteristic characteristic);

    void onStateChange(int state);

}
