/*
 * Maps any register reply that has a body to a RegisterResponse with code 200; bare replies go
 * through the base handleResponse.
 */
package com.zenbefen.android.communication.handlers;

import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.protocol.ResponseWithBody;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.response.RegisterResponse;

final class RegisterHandler extends ResponseHandlers.ResponseHandler {

    @Override
    public ServerResponse handleBody(ResponseWithBody response, ServerAction sentAction,
                                     CommunicationService service) {
        // The body content is not read.
        return new RegisterResponse(response.getMessageId(), (short) 200);
    }
}
