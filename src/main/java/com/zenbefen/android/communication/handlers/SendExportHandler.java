/*
 * Reports the outcome of an export email action as a SendExportViaEmailResponse for both reply
 * forms.
 */
package com.zenbefen.android.communication.handlers;

import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.protocol.Response;
import com.zenbefen.android.model.protocol.ResponseWithBody;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.response.SendExportViaEmailResponse;

final class SendExportHandler extends ResponseHandlers.ResponseHandler {

    @Override
    public ServerResponse handleBody(ResponseWithBody response, ServerAction sentAction, CommunicationService service) {
        // A body reply gets code 200, and the body text is copied onto the result.
        ServerResponse result = new SendExportViaEmailResponse(response.getMessageId(), (short) 200);
        result.setBody(response.getBodyAsString());
        return result;
    }

    @Override
    public ServerResponse handleResponse(Response response, ServerAction sentAction, CommunicationService service) {
        // A bare reply keeps the server's code and, unlike the base handler, never sets a project
        // id.
        return new SendExportViaEmailResponse(response.getMessageId(), response.getResponseCode());
    }
}
