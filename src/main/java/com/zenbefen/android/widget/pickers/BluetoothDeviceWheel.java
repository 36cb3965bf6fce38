/*
 * Wheel of Bluetooth devices whose labels come from names kept by address. addOrUpdateDevice
 * records the name with the formatter, then adds the device or refreshes its existing row, so one
 * device never appears twice.
 */
package com.zenbefen.android.widget.pickers;

import android.bluetooth.BluetoothDevice;

import com.zenbefen.android.util.BluetoothDeviceNames;
import com.zenbefen.android.widget.wheel.WheelAdapter;

import org.apache.commons.collections.FastHashMap;

public final class BluetoothDeviceWheel extends WheelAdapter<BluetoothDevice> {

    public BluetoothDeviceWheel() {
        super(new BluetoothNameFormatter());
    }

    public void addOrUpdateDevice(BluetoothDevice device, String name) {
        // The cast relies on the constructor always installing a BluetoothNameFormatter.
        BluetoothNameFormatter formatter = (BluetoothNameFormatter) getFormatter();
        // The name is stored before the row update, so the refreshed row is formatted with the new
        // name.
        formatter.putName(device.getAddress(), name);

        int index = indexOf(device);
        if (index >= 0) {
            updateItem(device, index);
        } else {
            add(device);
        }
    }

    private static final class BluetoothNameFormatter implements Formatter<BluetoothDevice> {

        private final FastHashMap namesByAddress;

        public BluetoothNameFormatter() {
            this.namesByAddress = new FastHashMap();
        }

        public void putName(String address, String name) {
            this.namesByAddress.put(address, name);
        }

        @Override
        public String format(BluetoothDevice device) {
            // An address with no stored name passes null to getDeviceDisplayName.
            return BluetoothDeviceNames.getDeviceDisplayName(device, (String) namesByAddress.get(device.getAddress()));
        }

    }
}
