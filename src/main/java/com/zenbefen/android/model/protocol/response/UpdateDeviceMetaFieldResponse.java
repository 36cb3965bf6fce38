/*
 * Reply to a meta field save that keeps which device and which field it concerns. The short
 * constructor chains to the full one with both ids set to -1.
 */
package com.zenbefen.android.model.protocol.response;

import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.ServerResponse;

/**
 * Reply to a meta field update (action 11). Both ids are -1 when the request is unknown.
 */
public final class UpdateDeviceMetaFieldResponse extends ServerResponse {

    private final int deviceId;
    private final int metaFieldId;

    public UpdateDeviceMetaFieldResponse(int messageId, short responseCode) {
        // Chaining keeps one place that sets the action and both final fields.
        this(messageId, responseCode, -1, -1);
    }

    public UpdateDeviceMetaFieldResponse(int messageId, short responseCode, int deviceId, int metaFieldId) {
        super(messageId, responseCode, Action.UPDATE_DEVICE_METAFIELD);
        this.deviceId = deviceId;
        // A metaFieldId of -1 is also what UpdateDeviceMetaFieldAction uses for a bulk send, so -1
        // alone does not mean the request was unknown.
        this.metaFieldId = metaFieldId;
    }

    public int getDeviceId() {
        return deviceId;
    }

    public int getMetaFieldId() {
        return metaFieldId;
    }

}
