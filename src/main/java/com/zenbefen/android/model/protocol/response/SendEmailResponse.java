/*
 * Reply to an email request, with a flag recording whether it belongs to a device-token request.
 * The three-argument constructor passes no action id to the base class, unlike the two-argument
 * one, which uses Action.EMAIL.
 */
package com.zenbefen.android.model.protocol.response;

import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.ServerResponse;

public final class SendEmailResponse extends ServerResponse {

    private boolean isDeviceTokenAction = false;

    public SendEmailResponse(int messageId, short responseCode) {
        super(messageId, responseCode, Action.EMAIL);
    }

    public SendEmailResponse(int messageId, short responseCode, boolean isDeviceTokenAction) {
        super(messageId, responseCode);
        this.isDeviceTokenAction = isDeviceTokenAction;
    }

    public boolean isDeviceTokenAction() {
        return isDeviceTokenAction;
    }
}
