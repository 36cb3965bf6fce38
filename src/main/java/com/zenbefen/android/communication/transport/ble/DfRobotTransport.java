/*
 * Runs a GATT-based BLE link through GattClient and feeds it into the shared BleTransport logic.
 * GattClient reports each event to one fan-out listener, which forwards it to every listener
 * registered on this transport. The inner ResponseAssembler is one of these listeners: it turns
 * connection states into status, start, reconnect or close actions, and it collects notified bytes
 * into 5-byte headers for processIncoming. Outgoing data goes through a ReadyFlagHandler, whose
 * sizes come from the board type found during service discovery.
 */
package com.zenbefen.android.communication.transport.ble;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;

import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.communication.transport.ble.gatt.GattClient;
import com.zenbefen.android.communication.transport.ble.gatt.GattEventListener;
import com.zenbefen.android.communication.transport.bluetooth.profile.BluetoothDeviceProfile;

import org.apache.commons.lang3.ArrayUtils;

import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

@TargetApi(21)
public class DfRobotTransport extends BleTransport {

    /**
     * Added in connectDevice and removed on close, and holds the receive buffers for the current
     * link.
     */
    private final ResponseAssembler assembler = new ResponseAssembler();

    private boolean initialized;

    /**
     * Backed by a ConcurrentHashMap, so listeners can be added or removed while an event is being
     * forwarded, and adding the same listener twice keeps one entry.
     */
    private Set<GattEventListener> listeners = Collections.newSetFromMap(
            new ConcurrentHashMap<GattEventListener, Boolean>());
    /**
     * GattClient holds only one listener, so this one is handed to it and passes each callback
     * unchanged to every entry of listeners.
     */
    private final GattEventListener gattListener = new GattEventListener() {
        @Override
        public void onStateChange(int state) {
            for (GattEventListener listener : listeners) {
                listener.onStateChange(state);
            }
        }

        @Override
        public void onRead(BluetoothGattCharacteristic characteristic) {
            for (GattEventListener listener : listeners) {
                listener.onRead(characteristic);
            }
        }

        @Override
        public void onWrite(BluetoothGattCharacteristic characteristic) {
            for (GattEventListener listener : listeners) {
                listener.onWrite(characteristic);
            }
        }

        @Override
        public void onChanged(BluetoothGattCharacteristic characteristic) {
            for (GattEventListener listener : listeners) {
                listener.onChanged(characteristic);
            }
        }
    };

    private GattClient gattClient = new GattClient();

    public DfRobotTransport(int transportId, CommunicationService service) {
        super(transportId, service);
    }


    /**
     * The boolean from writeCommand is dropped; it is false when no GATT handle or write
     * characteristic exists yet.
     */
    @Override
    protected void sendBytes(byte[] buffer) {
        if (gattClient != null) {
            gattClient.writeCommand(buffer);
        }
    }

    @Override
    protected void connectDevice(Project project, String address) {
        // GattClient.close clears its adapter, and updateConnection(true) resets this flag. That
        // makes the next connect run init again; without it, connect would return without doing
        // anything.
        if (!initialized) {
            gattClient.init(communicationService);
            gattClient.setListener(gattListener);
            initialized = true;
        }
        loggedIn = false;
        connected = false;
        // getBoardType holds the profile from the latest service discovery, so before any
        // discovery it is null and the AT commands are skipped. Even when they are sent,
        // writeNoResponse does nothing without a GATT handle and the extra characteristic.
        BluetoothDeviceProfile boardType = gattClient.getBoardType();
        if (boardType == BluetoothDeviceProfile.DFROBOT_BLELink) {
            gattClient.writeNoResponse("AT\r\n".getBytes());
            gattClient.writeNoResponse("AT+PASSWORD=".getBytes());
            gattClient.writeNoResponse("DFRobot\r\n".getBytes());

            gattClient.writeNoResponse("AT+CURRUART=".getBytes());
            gattClient.writeNoResponse("115200\r\n".getBytes());
        }
        // Repeating this on every connect adds no duplicate, because the set ignores it.
        addListener(assembler);
        gattClient.connect(communicationService, address);
    }

    @Override
    protected void updateConnection(boolean isClose) {
        clearPending();
        connected = false;
        // A close removes the assembler and releases the GATT handle, so the next connectDevice
        // starts from init. Otherwise the same handle reconnects and keeps its listeners.
        if (isClose) {
            initialized = false;
            removeListener(assembler);
            gattClient.close();
        } else {
            gattClient.reconnect();
        }
    }

    @Override
    public BluetoothDevice getDevice() {
        return gattClient.getDevice();
    }

    public void addListener(GattEventListener listener) {
        listeners.add(listener);
    }

    public void removeListener(GattEventListener listener) {
        listeners.remove(listener);
    }

    @Override
    protected BleSender createWriter() {
        BluetoothDeviceProfile boardType = gattClient.getBoardType();
        // The 40 and 20 fallbacks apply only when no service discovery has set a board type yet.
        int queueSize = boardType == null ? 40 : boardType.getQueueSize();
        int packetSize = boardType == null ? 20 : boardType.getPacketSize();
        return new ReadyFlagHandler(this, queueSize, packetSize);
    }

    /**
     * buffer and pending are replaced on every connect and disconnect, so no partial message
     * carries over from one link to the next.
     */
    private final class ResponseAssembler implements GattEventListener {

        private ByteBuffer buffer = ByteBuffer.allocate(5);
        private byte[] pending = new byte[0];

        @Override
        @SuppressLint("SwitchIntDef")
        public void onStateChange(int state) {
            switch (state) {
                case GattClient.CONNECTING: {
                    sendStatus((short) 3001);
                    break;
                }
                case GattClient.CONNECTED: {
                    buffer = ByteBuffer.allocate(5);
                    pending = new byte[0];
                    break;
                }
                case GattClient.DISCONNECTED: {
                    buffer = ByteBuffer.allocate(5);
                    pending = new byte[0];
                    // Example: if the link was up, it asks for devices and then calls
                    // updateConnection(false), which reconnects. If the link never reached
                    // connected, it calls updateConnection(true), which closes the client.
                    if (connected) {
                        requestDevices();
                    }
                    updateConnection(!connected);
                    break;
                }
                // GattClient has already set write types and enabled notifications before
                // reporting this state, so start can begin sending.
                case GattClient.FOUND_SERVICE: {
                    start();
                    break;
                }
                case GattClient.NOT_FOUND_SERVICE: {
                    sendStatus((short) 3005);
                    updateConnection(true);
                    break;
                }
                default:
                    break;
            }
        }

        @Override
        public void onRead(BluetoothGattCharacteristic characteristic) {
        }

        /**
         * The cast holds because createWriter always returns a ReadyFlagHandler, and each write
         * callback sets its ready flag.
         */
        @Override
        public void onWrite(BluetoothGattCharacteristic characteristic) {
            ((ReadyFlagHandler) writer).markReady();
        }

        @Override
        public void onChanged(BluetoothGattCharacteristic characteristic) {
            byte[] responseBytes = characteristic.getValue();
            pending = ArrayUtils.addAll(pending, responseBytes);

            // Nothing is parsed until five bytes are buffered. Example: a 3-byte notification
            // leaves pending at 3 and waits. A following 4-byte one makes 7, the first 5 go into
            // the header buffer, and whatever processIncoming returns becomes the new pending.
            if (pending.length >= 5) {
                //reading header
                buffer.clear();
                buffer.put(pending, 0, 5);
                // flip sets position 0 and limit 5, so processIncoming reads the header from its
                // start.
                buffer.flip();
                pending = processIncoming(buffer, pending);
            }
        }
    }
}
