/*
 * Handles a reply whose body is a plain string. A non-empty body is stored on the service as its
 * geo server, and a reply with the same message id is returned with status 200, or 4000 when the
 * body is null or empty.
 */
package com.zenbefen.android.communication.handlers;

import android.text.TextUtils;

import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.protocol.ResponseWithBody;
import com.zenbefen.android.model.protocol.ServerResponse;

final class BodyStringOperator extends ResponseHandlers.ResponseHandler {

    @Override
    public ServerResponse handleBody(ResponseWithBody responseWithBody, ServerAction sendAction, CommunicationService service) {
        String body = responseWithBody.getBodyAsString();
        if (!TextUtils.isEmpty(body)){
            service.setGeoServer(body);
        }
        return ServerResponse.obtain(responseWithBody.getMessageId(), TextUtils.isEmpty(body) ? (short) 4000 : (short) 200, (short)40);
    }

}
