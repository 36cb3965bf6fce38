/*
 * Builds the standard reply for a response with a body: code 200, the action id echoed from the
 * response, the body as text, and the project id when the action belongs to a project. Replies
 * without a body use the inherited handleResponse.
 */
package com.zenbefen.android.communication.handlers;

import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.protocol.ResponseWithBody;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.action.ProjectServerAction;

class DefaultResponseHandler extends ResponseHandlers.ResponseHandler {

    @Override
    public ServerResponse handleBody(ResponseWithBody response, ServerAction action, CommunicationService communicationService) {
        ServerResponse serverResponse = ServerResponse.obtain(response.getMessageId(), (short) 200, response.getActionId());
        serverResponse.setBody(response.getBodyAsString());

        // Other actions leave the project id unset.
        if (action instanceof ProjectServerAction) {
            ProjectServerAction projectAction = (ProjectServerAction) action;
            serverResponse.setProjectId(projectAction.getProjectId());
        }

        return serverResponse;
    }

}
