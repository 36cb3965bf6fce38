/*
 * Turns a server reply about an app into an AppResponse keyed by the reply's message id. A reply
 * with a body is parsed from JSON into an App, which is stored in the shared user profile before
 * the response is built. A reply without a body passes the server's status code through.
 */
package com.zenbefen.android.communication.handlers;

import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.model.App;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.UserProfile;
import com.zenbefen.android.model.protocol.Response;
import com.zenbefen.android.model.protocol.ResponseWithBody;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.response.AppResponse;
import com.zenbefen.android.util.GsonFactory;

class AppHandler extends ResponseHandlers.ResponseHandler {

    AppHandler() {
    }

    @Override
    public ServerResponse handleBody(ResponseWithBody response, ServerAction action, CommunicationService communicationService) {
        String body = response.getBodyAsString();
        if (body != null) {
            App app = GsonFactory.getGson().fromJson(body, App.class);
            // A null body, or a parse that yields null, falls through to the fixed code 11 below,
            // and nothing is stored in the profile.
            if (app != null) {
                //put app to the user profile storage
                UserProfile.INSTANCE.add(app);
                return new AppResponse(response.getMessageId(), app);
            }
        }
        return new AppResponse(response.getMessageId(), (short) 11);
    }

    @Override
    public ServerResponse handleResponse(Response response, ServerAction action, CommunicationService communicationService) {
        return new AppResponse(response.getMessageId(), response.getResponseCode());
    }

}
