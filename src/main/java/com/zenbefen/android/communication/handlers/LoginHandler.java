/*
 * Handles replies to login actions by telling the communication service the login succeeded: a
 * reply with a body does so unconditionally, and a bare reply does so only when its code is 200.
 */
package com.zenbefen.android.communication.handlers;

import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.protocol.Response;
import com.zenbefen.android.model.protocol.ResponseWithBody;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.response.LoginResponse;

final class LoginHandler extends ResponseHandlers.ResponseHandler {

    @Override
    public ServerResponse handleBody(ResponseWithBody response, ServerAction sentAction,
                                     CommunicationService service) {
        // A body reply counts as success, so the result always carries code 200 whatever the body
        // holds.
        ServerResponse loginResult = new LoginResponse(response.getMessageId(), (short) 200);
        service.onLogin();
        return loginResult;
    }

    @Override
    public ServerResponse handleResponse(Response response, ServerAction sentAction,
                                         CommunicationService service) {
        if (response.getResponseCode() == 200) {
            service.onLogin();
        }
        return super.handleResponse(response, sentAction, service);
    }
}
