/*
 * Reports the result of an UpdateFacesAction with fixed action code 51 and the action's project
 * id. A body reply is reported as code 200 and its body is not read. A reply without a body keeps
 * the server's code and, when that code is 200, also sends a LoadProfileAction.
 */
package com.zenbefen.android.communication.handlers;

import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.protocol.Response;
import com.zenbefen.android.model.protocol.ResponseWithBody;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.action.app.UpdateFacesAction;
import com.zenbefen.android.model.protocol.action.user.LoadProfileAction;

class UpdateFacesHandler extends ResponseHandlers.ResponseHandler {

    UpdateFacesHandler() {
    }

    @Override
    public ServerResponse handleBody(ResponseWithBody response, ServerAction action, CommunicationService communicationService) {
        ServerResponse serverResponse = ServerResponse.obtain(response.getMessageId(), (short) 200, (short) 51);
        if (action instanceof UpdateFacesAction) {
            UpdateFacesAction updateFacesAction = (UpdateFacesAction) action;
            serverResponse.setProjectId(updateFacesAction.getProjectId());
        }
        return serverResponse;
    }

    @Override
    public ServerResponse handleResponse(Response response, ServerAction action, CommunicationService communicationService) {
        ServerResponse serverResponse = ServerResponse.obtain(response.getMessageId(), response.getResponseCode(), (short) 51);
        if (action instanceof UpdateFacesAction) {
            UpdateFacesAction updateFacesAction = (UpdateFacesAction) action;
            serverResponse.setProjectId(updateFacesAction.getProjectId());
        }
        // Only code 200 sends the LoadProfileAction; any other code returns the response without
        // it. The action is sent before this response is returned to the caller.
        if (response.getResponseCode() == 200) {
            LoadProfileAction loadProfileAction = new LoadProfileAction();
            communicationService.sendAction(loadProfileAction);
        }

        return serverResponse;
    }

}
