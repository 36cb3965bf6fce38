/*
 * Wraps the server's clone-code reply for a project. A reply with a body always gets status 200
 * with the body string copied through. It also gets the project id whenever the sent action is a
 * project action. A body-less reply keeps the server's own response code.
 */
package com.zenbefen.android.communication.handlers;

import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.protocol.Response;
import com.zenbefen.android.model.protocol.ResponseWithBody;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.action.ProjectServerAction;
import com.zenbefen.android.model.protocol.response.ProjectCloneCodeResponse;

final class ProjectCloneCodeOperator extends ResponseHandlers.ResponseHandler {
    @Override
    public ServerResponse handleBody(ResponseWithBody responseWithBody, ServerAction sendAction, CommunicationService service) {
        ProjectCloneCodeResponse projectCloneCodeResponse = new ProjectCloneCodeResponse(responseWithBody.getMessageId(), (short) 200);
        projectCloneCodeResponse.setBody(responseWithBody.getBodyAsString());

        // instanceof is false for null, so a missing send action simply leaves the project id
        // unset.
        if (sendAction instanceof ProjectServerAction) {
            ProjectServerAction projectServerAction = (ProjectServerAction) sendAction;
            projectCloneCodeResponse.setProjectId(projectServerAction.getProjectId());
        }

        return projectCloneCodeResponse;
    }

    @Override
    public ServerResponse handleResponse(Response response, ServerAction sendAction, CommunicationService service) {
        // No body here, so no project id or body is attached.
        return new ProjectCloneCodeResponse(response.getMessageId(), response.getResponseCode());
    }
}
