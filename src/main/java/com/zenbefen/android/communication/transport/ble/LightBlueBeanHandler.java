/*
 * Sender for LightBlueBeanTransport whose queue and packet sizes always come from the
 * LIGHTBLUE_BEAN profile, never from discovered services.
 */
package com.zenbefen.android.communication.transport.ble;

import com.zenbefen.android.communication.transport.bluetooth.profile.BluetoothDeviceProfile;

final class LightBlueBeanHandler extends BleSender {

    LightBlueBeanHandler(LightBlueBeanTransport writer) {
        super(
                writer,
                BluetoothDeviceProfile.LIGHTBLUE_BEAN.getQueueSize(),
                BluetoothDeviceProfile.LIGHTBLUE_BEAN.getPacketSize()
        );
    }

}
