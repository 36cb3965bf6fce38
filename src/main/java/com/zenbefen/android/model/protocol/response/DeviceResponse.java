/*
 * Carries a device returned by the server. The first constructor passes no action id to the base
 * class, while the second takes one from the caller.
 */
package com.zenbefen.android.model.protocol.response;

import com.zenbefen.android.model.Device;
import com.zenbefen.android.model.protocol.BodyServerResponse;

public class DeviceResponse extends BodyServerResponse<Device> {

    public DeviceResponse(int messageId, short responseCode, Device device) {
        super(messageId, responseCode, device);
    }

    public DeviceResponse(int messageId, short responseCode, short actionId) {
        super(messageId, responseCode, actionId);
    }

    public int getDeviceId() {
        Device device = getObjectBody();
        // -1 stands for a reply that carries no device body.
        return device == null ? -1 : device.getId();
    }
}
