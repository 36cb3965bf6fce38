/*
 * Adds one local step to the default reply mapping: on success, the project named in the reply,
 * not in the request, is removed from UserProfile.INSTANCE.
 */
package com.zenbefen.android.communication.handlers;

import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.UserProfile;
import com.zenbefen.android.model.protocol.Response;
import com.zenbefen.android.model.protocol.ServerResponse;

/**
 * Replies to 23 (delete project). Once the server confirms, the project leaves the local profile
 * too, if it is still there. Failed replies are retried by the service.
 */
final class DeleteProjectHandler extends DefaultResponseHandler {

    @Override
    public ServerResponse handleResponse(Response response, ServerAction action, CommunicationService service) {
        ServerResponse serverResponse = super.handleResponse(response, action, service);
        // A reply that carries ServerResponse.NO_PROJECT as its project id removes nothing, even
        // on success.
        if (serverResponse.isSuccess() && serverResponse.getProjectId() != ServerResponse.NO_PROJECT) {
            UserProfile.INSTANCE.removeById(serverResponse.getProjectId());
        }
        return serverResponse;
    }

}
