/*
 * Wraps a share-token reply body in a ShareTokenResponse with code 200 and passes the body text
 * through unchanged. Only replies with a body are handled here; others use the inherited
 * handleResponse.
 */
package com.zenbefen.android.communication.handlers;

import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.protocol.ResponseWithBody;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.action.ProjectServerAction;
import com.zenbefen.android.model.protocol.response.ShareTokenResponse;

final class ShareTokenResponseHandler extends ResponseHandlers.ResponseHandler {

    ShareTokenResponseHandler() {
    }

    @Override
    public ServerResponse handleBody(ResponseWithBody response, ServerAction action, CommunicationService communicationService) {
        // Stays -1 when the action is not a ProjectServerAction, so the response then carries -1
        // as its project id.
        int projectId = -1;
        if (action instanceof ProjectServerAction) {
            ProjectServerAction projectServerAction = (ProjectServerAction) action;
            projectId = projectServerAction.getProjectId();
        }

        ShareTokenResponse serverResponse = new ShareTokenResponse(projectId, response.getMessageId(), (short) 200);
        serverResponse.setBody(response.getBodyAsString());
        return serverResponse;
    }

}
