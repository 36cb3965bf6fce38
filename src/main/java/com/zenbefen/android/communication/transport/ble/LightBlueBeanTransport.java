/*
 * Connects to a Bean board through the Bean SDK instead of GattClient and feeds its serial stream
 * into BleTransport. connectDevice refuses projects without a LightBlue Bean device; otherwise it
 * creates a Bean for the address and connects it with one shared callback. That callback starts
 * the transport on connect, reports status and requests devices when the link is lost, and
 * collects serial bytes into 5-byte headers for processIncoming. updateConnection either drops the
 * Bean or reconnects the same one, and sendBytes writes only while a Bean exists.
 */
package com.zenbefen.android.communication.transport.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.model.Device;
import com.zenbefen.android.model.Project;
import com.punchthrough.bean.sdk.Bean;
import com.punchthrough.bean.sdk.BeanListener;
import com.punchthrough.bean.sdk.message.BeanError;
import com.punchthrough.bean.sdk.message.ScratchBank;

import org.apache.commons.lang3.ArrayUtils;

import java.nio.ByteBuffer;

public class LightBlueBeanTransport extends BleTransport {

    /**
     * Every Bean this transport creates shares this one callback, so its receive buffers are reset
     * on connect and disconnect to keep bytes from an old link out of the next.
     */
    private final BeanListener beanCallback = new BeanListener() {

        private ByteBuffer buffer = ByteBuffer.allocate(5);
        private byte[] pending = new byte[0];


        @Override
        public void onError(BeanError error) {
        }

        @Override
        public void onConnected() {
            buffer = ByteBuffer.allocate(5);
            pending = new byte[0];
            start();
        }

        @Override
        public void onConnectionFailed() {
            // requestDevices runs only if the link had been up. connected is cleared afterwards,
            // so a repeated callback does not request again.
            if (connected) {
                requestDevices();
            }
            connected = false;
            sendStatus((short) 3003);
        }

        @Override
        public void onDisconnected() {
            if (connected) {
                requestDevices();
            }
            connected = false;
            buffer = ByteBuffer.allocate(5);
            pending = new byte[0];
            sendStatus((short) 3003);
        }

        @Override
        public void onScratchValueChanged(ScratchBank messageManager, byte[] data) {
        }

        @Override
        public void onSerialMessageReceived(byte[] data) {
            // Same header rule as the GATT path: parsing waits for five bytes, copies the first
            // five into the header buffer, and keeps whatever processIncoming returns in pending.
            pending = ArrayUtils.addAll(pending, data);

            if (pending.length >= 5) {
                //reading header
                buffer.clear();
                buffer.put(pending, 0, 5);
                buffer.flip();

                pending = processIncoming(buffer, pending);
            }
        }

        @Override
        public void onReadRemoteRssi(int i) {
        }
    };
    private Bean beanClient;


    /**
     * Matches by prefix, so any board type starting with LightBlue Bean counts. Devices with no
     * board type are skipped, and a project with no devices gives false.
     */
    public static boolean hasLightBlueBean(Project project) {
        for (Device device : project.getDevices()) {
            String boardType = device.getBoardType();
            if (boardType == null) {
                continue;
            }
            if (boardType.startsWith("LightBlue Bean")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same prefix test, but only for the device whose id equals deviceId.
     */
    public static boolean hasLightBlueBeanWithId(Project project, int deviceId) {
        for (Device device : project.getDevices()) {
            String boardType = device.getBoardType();
            if (device.getId() == deviceId && boardType != null) {
                if (boardType.startsWith("LightBlue Bean")) {
                    return true;
                }
            }
        }
        return false;
    }

    public LightBlueBeanTransport(int transportId, CommunicationService service) {
        super(transportId, service);
    }

    @Override
    protected void connectDevice(Project project, String address) {
        // Without a matching device, no Bean is created and beanClient keeps its previous value.
        if (!hasLightBlueBean(project)) {
            sendStatus((short) 3005);
            return;
        }

        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
        // A new Bean replaces any earlier one on every call.
        beanClient = new Bean(device);

        beanClient.connect(communicationService.getBaseContext(), beanCallback);

        sendStatus((short) 3001);
    }

    @Override
    public BluetoothDevice getDevice() {
        if (beanClient != null) {
            return beanClient.getDevice();
        }
        return null;
    }

    @Override
    protected void updateConnection(boolean isClose) {
        // The disconnect runs for both close and reconnect, so a reconnect always starts from a
        // dropped link.
        if (beanClient != null) {
            try {
                beanClient.disconnect();
            } catch (NullPointerException ignore) {
                // the library may throw here
            }
        }
        clearPending();
        if (isClose) {
            beanClient = null;
        } else {
            // Reconnects the same Bean with the same callback, so onConnected resets the buffers
            // and calls start again.
            if (beanClient != null) {
                beanClient.connect(communicationService.getBaseContext(), beanCallback);
            }
        }
    }

    @Override
    protected void sendBytes(byte[] buffer) {
        // Bytes are dropped while no Bean exists, that is before the first connect or after a
        // close.
        if (beanClient == null) {
            return;
        }
        beanClient.sendSerialMessage(buffer);
    }


    @Override
    protected BleSender createWriter() {
        return new LightBlueBeanHandler(this);
    }

    @Override
    protected int getLoginDelay() {
        return 1000;
    }

    @Override
    protected int getDevicesDelay() {
        return 15000;
    }
}
