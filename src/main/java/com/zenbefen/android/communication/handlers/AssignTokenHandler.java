package com.zenbefen.android.communication.handlers;

import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.protocol.Response;
import com.zenbefen.android.model.protocol.ResponseWithBody;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.action.project.AssignTokenAction;

/**
 * Both reply shapes produce the QR code from the action as the body and the action's project id.
 * A reply with a body gets code 200; a reply without one keeps the server's status code.
 */
final class AssignTokenHandler extends ResponseHandlers.ResponseHandler {

    AssignTokenHandler() {
    }

    @Override
    public ServerResponse handleBody(ResponseWithBody response, ServerAction action, CommunicationService communicationService) {
        String qrCode = null;
        int projectId = -1;
        // For any other action type, the body stays null and the project id stays -1.
        if (action instanceof AssignTokenAction) {
            AssignTokenAction assignAction = (AssignTokenAction) action;
            qrCode = assignAction.getQrCode();
            projectId = assignAction.getProjectId();
        }

        ServerResponse serverResponse = ServerResponse.obtain(response.getMessageId(), (short) 200, (short) 39);
        serverResponse.setBody(qrCode);
        serverResponse.setProjectId(projectId);
        return serverResponse;
    }

    @Override
    public ServerResponse handleResponse(Response response, ServerAction action, CommunicationService communicationService) {
        String qrCode = null;
        int projectId = -1;
        if (action instanceof AssignTokenAction) {
            AssignTokenAction assignAction = (AssignTokenAction) action;
            qrCode = assignAction.getQrCode();
            projectId = assignAction.getProjectId();
        }

        // The server's status decides: a rejected token comes back with its error code.
        ServerResponse serverResponse = ServerResponse.obtain(response.getMessageId(), response.getResponseCode(), (short) 39);
        serverResponse.setBody(qrCode);
        serverResponse.setProjectId(projectId);
        return serverResponse;
    }

}
