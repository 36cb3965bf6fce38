/*
 * Wraps Android's discovery broadcasts behind a three-call listener. One BroadcastReceiver, owned
 * by the scanner, turns the found, started and finished broadcasts into listener calls. startScan
 * and stopScan only drive the default adapter, and the registered flag keeps register and
 * unregister from acting twice.
 */
package com.zenbefen.android.communication.transport.bluetooth.classic.connection;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Classic Bluetooth discovery. register must run before startScan and unregister after stopScan;
 * found devices and the start and end of discovery reach the listener on the main thread.
 */
public final class BluetoothScanner {

    public interface ScanListener {

        void onDeviceFound(BluetoothDevice device, String name, short rssi);

        void onStart();

        void onStop();
    }

    private final ScanListener listener;
    /**
     * Tracks whether receiver is registered, so repeated register or unregister calls do nothing;
     * Android throws when a receiver that is not registered is unregistered.
     */
    private boolean registered = false;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (device == null) {
                    return;
                }
                // The broadcast name is filled even when the device cache has none yet.
                String name = intent.getStringExtra(BluetoothDevice.EXTRA_NAME);
                // name can still be null when neither the broadcast nor the device has one.
                if (name == null) {
                    name = device.getName();
                }
                // When the broadcast has no RSSI, Short.MIN_VALUE is passed to the listener.
                short rssi = intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, Short.MIN_VALUE);
                listener.onDeviceFound(device, name, rssi);
            } else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
                listener.onStart();
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                listener.onStop();
            }
        }
    };

    public BluetoothScanner(ScanListener listener) {
        this.listener = listener;
    }

    public void register(Context context) {
        if (registered) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        context.registerReceiver(receiver, filter);
        registered = true;
    }

    public void unregister(Context context) {
        if (!registered) {
            return;
        }
        context.unregisterReceiver(receiver);
        registered = false;
    }

    /**
     * Without an adapter, or when it is off or refuses, the listener hears onStop at once so the
     * screen can show its empty state.
     */
    public void startScan() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The checks short-circuit, so startDiscovery is only called on an enabled adapter. When
        // discovery does start, onStart arrives later through the broadcast, and only if register
        // was called.
        if (adapter == null || !adapter.isEnabled() || !adapter.startDiscovery()) {
            listener.onStop();
        }
    }

    public void stopScan() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The finished broadcast that follows a cancel reaches onStop only while the receiver is
        // still registered, so calling unregister first means the listener never hears the stop.
        if (adapter != null && adapter.isDiscovering()) {
            adapter.cancelDiscovery();
        }
    }

}
