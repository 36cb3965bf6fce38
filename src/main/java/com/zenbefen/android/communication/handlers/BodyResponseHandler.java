/*
 * Answers a reply that carries a body with a ServerResponse of code 200 and fixed action code 72.
 * The body is copied in as text, and the app is told that a body reply arrived.
 */
package com.zenbefen.android.communication.handlers;

import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.protocol.ResponseWithBody;
import com.zenbefen.android.model.protocol.ServerResponse;

class BodyResponseHandler extends ResponseHandlers.ResponseHandler {

    BodyResponseHandler() {
    }

    @Override
    public ServerResponse handleBody(ResponseWithBody response, ServerAction action, CommunicationService communicationService) {
        ServerResponse serverResponse = ServerResponse.obtain(response.getMessageId(), (short) 200, (short) 72);
        // With no body, the response is returned without one, but the app is still notified.
        if (response.getBody() != null) {
            serverResponse.setBody(response.getBody().toString());
        }

        communicationService.app.onBodyResponse();

        return serverResponse;
    }

}
