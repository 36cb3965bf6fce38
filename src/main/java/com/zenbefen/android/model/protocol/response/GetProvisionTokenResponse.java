/*
 * Carries the reply to a GET_PROVISION_TOKEN request. The token itself is the base-class body, and
 * the device id stays -1 unless the three-argument constructor supplies one.
 */
package com.zenbefen.android.model.protocol.response;

import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.ServerResponse;

public final class GetProvisionTokenResponse extends ServerResponse {

    private int deviceId = -1;

    public GetProvisionTokenResponse(int messageId, short responseCode) {
        super(messageId, responseCode, Action.GET_PROVISION_TOKEN);
    }

    public GetProvisionTokenResponse(int messageId, short responseCode, int deviceId) {
        super(messageId, responseCode, Action.GET_PROVISION_TOKEN);
        this.deviceId = deviceId;
    }

    public int getDeviceId() {
        return deviceId;
    }

    public String getToken() {
        return getBody();
    }
}
