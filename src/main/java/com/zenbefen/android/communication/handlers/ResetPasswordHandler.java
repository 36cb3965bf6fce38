/*
 * Wraps both reply forms in a ResetPasswordResponse that carries the type taken from the sent
 * ResetPasswordAction.
 */
package com.zenbefen.android.communication.handlers;

import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.protocol.Response;
import com.zenbefen.android.model.protocol.ResponseWithBody;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.action.user.ResetPasswordAction;
import com.zenbefen.android.model.protocol.response.ResetPasswordResponse;

public class ResetPasswordHandler extends ResponseHandlers.ResponseHandler {

    @Override
    public ServerResponse handleBody(ResponseWithBody response, ServerAction sentAction, CommunicationService service) {
        // The type stays 0 when the sent action is not a ResetPasswordAction, including when it is
        // null.
        int type = 0;
        if (sentAction instanceof ResetPasswordAction) {
            type = ((ResetPasswordAction) sentAction).getType();
        }
        // A body reply always reports 200, and its body is not read.
        return new ResetPasswordResponse(response.getMessageId(), (short) 200, type);
    }

    @Override
    public ServerResponse handleResponse(Response response, ServerAction sentAction, CommunicationService service) {
        int type = 0;
        if (sentAction instanceof ResetPasswordAction) {
            type = ((ResetPasswordAction) sentAction).getType();
        }
        // A bare reply passes the server's code through and, unlike the base handler, sets no
        // project id.
        return new ResetPasswordResponse(response.getMessageId(), response.getResponseCode(), type);
    }

}
