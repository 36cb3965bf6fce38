/*
 * Builds a SendEmailResponse for status-only replies to email requests, copying the project id and
 * the device-token flag from the request. Any other action falls back to the default mapping.
 */
package com.zenbefen.android.communication.handlers;

import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.protocol.Response;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.action.SendEmailAction;
import com.zenbefen.android.model.protocol.response.SendEmailResponse;

/**
 * Replies to 13 (email the project or device tokens). A reply to a device-token request keeps
 * that flag so the screen can tell the two apart. Body replies pass through as text.
 */
final class SendEmailHandler extends DefaultResponseHandler {

    @Override
    public ServerResponse handleResponse(Response response, ServerAction action, CommunicationService service) {
        if (action instanceof SendEmailAction) {
            SendEmailAction emailAction = (SendEmailAction) action;
            // The three-argument constructor is used only for device-token requests and passes
            // true; the two-argument one leaves the flag to SendEmailResponse.
            SendEmailResponse emailResponse = emailAction.isDeviceTokenAction()
                    ? new SendEmailResponse(response.getMessageId(), response.getResponseCode(), true)
                    : new SendEmailResponse(response.getMessageId(), response.getResponseCode());
            emailResponse.setProjectId(emailAction.getProjectId());
            return emailResponse;
        }
        // Without a SendEmailAction there is no project id or flag to copy, so the reply gets no
        // email-specific fields.
        return super.handleResponse(response, action, service);
    }

}
