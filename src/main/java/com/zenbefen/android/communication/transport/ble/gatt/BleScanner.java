/*
 * Scans for BLE devices and reports those advertising the UART service UUID of any profile with
 * the requested link type. The constructor gathers those UUIDs. startScan notifies the listener,
 * schedules stopScan ten seconds later on a WeakHandler, and starts either the legacy adapter scan
 * or an unfiltered BluetoothLeScanner scan. Both result paths pass device, name and UUIDs to
 * dispatchResult, which does the matching. stopScan cancels the timer and forgets the listener, so
 * results that arrive later are dropped.
 */
package com.zenbefen.android.communication.transport.ble.gatt;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Build;
import android.os.ParcelUuid;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import com.badoo.mobile.util.WeakHandler;
import com.zenbefen.android.communication.transport.bluetooth.profile.BluetoothDeviceProfile;
import com.zenbefen.android.communication.transport.bluetooth.profile.BluetoothLinkType;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class BleScanner {

    /**
     * UART UUIDs of the profiles whose type matched the constructor argument. A device advertising
     * any one of them is accepted.
     */
    private final ArrayList<ParcelUuid> serviceUuids = new ArrayList<>();
    private final WeakHandler handler = new WeakHandler();
    private BluetoothAdapter adapter;
    private boolean scanning = false;
    private ScanListener listener;
    private BluetoothAdapter.LeScanCallback leCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            ScanRecordParser scanRecordParser = ScanRecordParser.parse(scanRecord);
            String name = null;
            // This local shadows the field, so dispatchResult still filters against the field.
            // When parsing fails, name and UUIDs stay null; a record without UUIDs gives an empty
            // list. Both cases are accepted.
            ArrayList<ParcelUuid> serviceUuids = null;
            if (scanRecordParser != null) {
                serviceUuids = new ArrayList<>();
                name = scanRecordParser.getDeviceName();
                List<ParcelUuid> uuids = scanRecordParser.getServiceUuids();
                if (uuids != null) {
                    serviceUuids = new ArrayList<>(uuids);
                }
            }
            dispatchResult(device, name, serviceUuids);
        }
    };
    private BluetoothLeScanner leScanner;
    private LollipopScanCallback scanCallback;

    public BleScanner(Context context, BluetoothLinkType type) {
        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        if (bluetoothManager != null) {
            this.adapter = bluetoothManager.getAdapter();
        }
        final BluetoothDeviceProfile[] boardTypes = BluetoothDeviceProfile.values();
        for (BluetoothDeviceProfile profile : boardTypes) {
            if (profile.getType() == type) {
                this.serviceUuids.add(new ParcelUuid(profile.getUuidUart()));
            }
        }
    }

    public void startScan(ScanListener listener) {
        // With no adapter, or with Bluetooth off, it returns without calling onStart or
        // remembering the listener.
        if (isUnavailable()) {
            return;
        }

        this.listener = listener;

        if (listener != null) {
            listener.onStart();
        }

        scanning = true;

        //stop scanning after 10 seconds
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                stopScan();
            }
        }, 10000L);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // An empty UUID array is passed here, because matching happens later in
            // dispatchResult.
            adapter.startLeScan(new UUID[0], leCallback);
        } else {
            leScanner = adapter.getBluetoothLeScanner();
            ScanSettings settings = new ScanSettings.Builder()
                    .setScanMode(ScanSettings.SCAN_MODE_BALANCED).build();

            ArrayList<ScanFilter> filters = new ArrayList<>();
            //we discover devices by any service

            if (scanCallback == null) {
                // Created once and reused, so stopScan stops the same instance that startScan
                // registered.
                scanCallback = new LollipopScanCallback();
            }

            leScanner.startScan(filters, settings, scanCallback);
        }
    }

    public boolean isScanning() {
        return scanning;
    }

    public void stopScan() {
        // A null token removes every pending runnable, including the ten-second timeout.
        handler.removeCallbacksAndMessages(null);
        scanning = false;
        // The listener is notified and cleared before the availability check, so onStop still
        // arrives after Bluetooth has been turned off.
        if (listener != null) {
            listener.onStop();
            this.listener = null;
        }

        if (isUnavailable()) {
            return;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            if (adapter != null) {
                adapter.stopLeScan(leCallback);
            }
        } else {
            if (adapter != null && leScanner != null) {
                leScanner.stopScan(scanCallback);
            }
        }
    }

    private boolean isUnavailable() {
        return adapter == null || !adapter.isEnabled();
    }

    private void dispatchResult(BluetoothDevice device, String name, List<ParcelUuid> uuids) {
        // devices without advertised uuids are accepted too
        boolean valid = true;
        // Example: advertised [A, B] with B in serviceUuids is accepted at the first match. [A]
        // alone is rejected. A null or empty list is accepted.
        if (uuids != null && !uuids.isEmpty()) {
            valid = false;
            for (ParcelUuid uuid : uuids) {
                if (serviceUuids.contains(uuid)) {
                    valid = true;
                    break;
                }
            }
        }

        // After stopScan the listener is null, so late results go nowhere.
        if (valid && listener != null) {
            listener.onDeviceFound(device, name);
        }
    }

    private class LollipopScanCallback extends ScanCallback {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            ScanRecord scanRecord = result.getScanRecord();
            // Results without a scan record are skipped on this path; the legacy path still
            // dispatches them.
            if (scanRecord != null) {
                dispatchResult(result.getDevice(), scanRecord.getDeviceName(), scanRecord.getServiceUuids());
            }
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            for (ScanResult result : results) {
                ScanRecord scanRecord = result.getScanRecord();
                if (scanRecord != null) {
                    dispatchResult(result.getDevice(), scanRecord.getDeviceName(), scanRecord.getServiceUuids());
                }
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            if (listener != null) {
                listener.onFailed(errorCode);
            }
        }
    }

    public interface ScanListener {

        void onStart();

        void onFailed(int errorCode);

        void onDeviceFound(BluetoothDevice device, String name);

        void onStop();

    }

}
