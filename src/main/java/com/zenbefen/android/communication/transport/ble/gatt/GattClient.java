/*
 * Wraps one BluetoothGatt connection and reports everything to a single GattEventListener. init
 * must run first to get the adapter, and connect then opens GATT. The callback moves through
 * CONNECTING and CONNECTED, then reports FOUND_SERVICE or NOT_FOUND_SERVICE after service
 * discovery, or DISCONNECTED. Discovery picks the board profile, the write characteristic and an
 * optional no-response characteristic, and enables notifications on the receive characteristic;
 * writeCommand and writeNoResponse rely on these. close releases the handle and the adapter, so
 * init is needed again before the next connect.
 */
package com.zenbefen.android.communication.transport.ble.gatt;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;

import java.util.List;
import java.util.UUID;

import org.slf4j.Logger;

import com.zenbefen.android.AppLogger;
import com.zenbefen.android.communication.transport.bluetooth.profile.BluetoothDeviceProfile;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class GattClient {

    /**
     * Values passed to onStateChange; init sets the state to 0 before any of them.
     */
    public final static int CONNECTING = 2;
    public final static int CONNECTED = 3;
    public final static int DISCONNECTED = 4;
    public final static int FOUND_SERVICE = 6;
    public final static int NOT_FOUND_SERVICE = 7;
    private static final Logger log = AppLogger.getInstance().getLogger(GattClient.class);
    /**
     * Looked up on the receive characteristic and written with ENABLE_NOTIFICATION_VALUE, so the
     * device itself starts sending notifications.
     */
    private static final UUID clientConfigDescriptorUuid = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private int state;
    private BluetoothAdapter adapter;
    private BluetoothGatt gatt;
    private BluetoothDevice device;
    private BluetoothDeviceProfile boardType;

    private BluetoothGattCharacteristic writeCharacteristic;
    private BluetoothGattCharacteristic writeNoResponseCharacteristic;

    private GattEventListener listener;
    /**
     * Set once the priority request is made and never cleared, so high priority is requested at
     * most once per GattClient instance.
     */
    private boolean priorityRequested;
    private BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // The status argument is not checked; only the new state decides. Any other state is
            // ignored.
            switch (newState) {
                case BluetoothProfile.STATE_CONNECTED:
                    updateState(CONNECTED);
                    //immediately start searching for services
                    gatt.discoverServices();
                    break;
                case BluetoothProfile.STATE_DISCONNECTED:
                    updateState(DISCONNECTED);
                    break;
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);
            // A failed discovery reports no state, so the listener's last state stays CONNECTED.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                boolean found = false;
                List<BluetoothGattService> services = gatt.getServices();
                for (BluetoothGattService service : services) {
                    // find supported uuid
                    boardType = BluetoothDeviceProfile.fromService(service);
                    if (boardType == null) {
                        continue;
                    }
                    writeCharacteristic = service.getCharacteristic(boardType.getUuidTx());
                    BluetoothGattCharacteristic rxCharacteristic = service.getCharacteristic(boardType.getUuidRx());
                    // setCharacteristicNotification enables delivery on the phone side, while the
                    // descriptor write asks the device to notify.
                    if (rxCharacteristic != null) {
                        gatt.setCharacteristicNotification(rxCharacteristic, true);
                        BluetoothGattDescriptor descriptor = rxCharacteristic.getDescriptor(clientConfigDescriptorUuid);
                        if (descriptor != null) {
                            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                            gatt.writeDescriptor(descriptor);
                        }
                    }
                    // Only profiles with an extra UUID set a no-response characteristic.
                    if (boardType.getUuidExtra() != null) {
                        writeNoResponseCharacteristic = service.getCharacteristic(boardType.getUuidExtra());
                        writeNoResponseCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                    }

                    writeCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                    found = true;

                    // Only the first supported service is used.
                    break;
                }

                if (found) {
                    updateState(FOUND_SERVICE);
                } else {
                    updateState(NOT_FOUND_SERVICE);
                }
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (listener != null) {
                listener.onRead(characteristic);
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (listener != null) {
                listener.onWrite(characteristic);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            if (listener != null) {
                listener.onChanged(characteristic);
            }
        }
    };

    public void init(Context context) {
        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        if (bluetoothManager != null) {
            adapter = bluetoothManager.getAdapter();
        }
        state = 0;
    }

    public void setListener(GattEventListener listener) {
        this.listener = listener;
    }

    public void connect(Context context, String address) {
        if (adapter == null) {
            return;
        }
        // CONNECTING is reported before connectGatt, so listeners see it before any callback.
        // autoConnect false requests a direct connection.
        updateState(CONNECTING);
        device = adapter.getRemoteDevice(address);
        gatt = device.connectGatt(context, false, gattCallback);
    }

    /**
     * Reuses the existing handle, and does nothing before connect or after close.
     */
    public void reconnect() {
        if (gatt != null) {
            gatt.connect();
        }
    }

    public void disconnectGatt() {
        if (gatt != null) {
            gatt.disconnect();
        }
        device = null;
    }

    public void close() {
        disconnectGatt();
        if (gatt != null) {
            try {
                gatt.close();
            } catch (NullPointerException ignored) {
                AppLogger.logError("BLE", "gatt.close", ignored);
            }
        }
        gatt = null;
        // With the adapter cleared, connect is a no-op until init runs again.
        adapter = null;
    }

    /**
     * Returns false without writing when there is no handle or write characteristic; otherwise
     * returns whether BluetoothGatt started the write.
     */
    public boolean writeCommand(byte[] buffer) {
        if (gatt != null && writeCharacteristic != null) {
            writeCharacteristic.setValue(buffer);
            return gatt.writeCharacteristic(writeCharacteristic);
        }
        return false;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    /**
     * Skipped silently without a handle or a no-response characteristic.
     */
    public void writeNoResponse(byte[] buffer) {
        if (gatt != null && writeNoResponseCharacteristic != null) {
            writeNoResponseCharacteristic.setValue(buffer);
            gatt.writeCharacteristic(writeNoResponseCharacteristic);
        }
    }

    public BluetoothDeviceProfile getBoardType() {
        return boardType;
    }

    /**
     * Synchronized because both connect and the BluetoothGattCallback methods call it. The
     * listener runs while the lock is held.
     */
    private synchronized void updateState(int state) {
        // The priority request is made on the first FOUND_SERVICE, before the listener reacts to
        // that state.
        if (state == FOUND_SERVICE && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                && !priorityRequested) {
            requestHighPriority();
            priorityRequested = true;
        }

        this.state = state;
        if (listener != null) {
            listener.onStateChange(state);
        }
    }

    private void requestHighPriority() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        if (gatt != null) {
            gatt.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH);
        }
    }
}
