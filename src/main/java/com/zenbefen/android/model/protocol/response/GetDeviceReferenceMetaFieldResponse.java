/*
 * Holds the devices the server returned for a reference meta field of a given device, in reply to
 * MOBILE_GET_DEVICES_BY_REFERENCE_METAFIELD. The three constructors range from a response code
 * only, to the code plus device and meta field ids, to the full result with the device array. Ids
 * that are not set are -1, and an array that is not set is null.
 */
package com.zenbefen.android.model.protocol.response;

import com.zenbefen.android.model.Device;
import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.ServerResponse;

public class GetDeviceReferenceMetaFieldResponse extends ServerResponse {

    private final int deviceId;
    private final int metaFieldId;
    private final Device[] devices;

    public GetDeviceReferenceMetaFieldResponse(int messageId, short responseCode) {
        super(messageId, responseCode, Action.MOBILE_GET_DEVICES_BY_REFERENCE_METAFIELD);
        this.deviceId = -1;
        this.metaFieldId = -1;
        // Callers of getDevices must handle null, because only the five-argument constructor sets
        // an array.
        this.devices = null;
    }

    public GetDeviceReferenceMetaFieldResponse(int messageId,
            short responseCode,
            int deviceId,
            int metaFieldId) {
        super(messageId, responseCode, Action.MOBILE_GET_DEVICES_BY_REFERENCE_METAFIELD);
        this.deviceId = deviceId;
        this.metaFieldId = metaFieldId;
        this.devices = null;
    }

    public GetDeviceReferenceMetaFieldResponse(int messageId,
            short responseCode,
            int deviceId,
            int metaFieldId,
            Device[] devices) {
        super(messageId, responseCode, Action.MOBILE_GET_DEVICES_BY_REFERENCE_METAFIELD);
        this.deviceId = deviceId;
        this.metaFieldId = metaFieldId;
        // The array is stored as given, so any later change the caller makes to it shows through
        // getDevices.
        this.devices = devices;
    }

    public Device[] getDevices() {
        return devices;
    }

    public int getDeviceId() {
        return deviceId;
    }

    public int getMetaFieldId() {
        return metaFieldId;
    }
}
