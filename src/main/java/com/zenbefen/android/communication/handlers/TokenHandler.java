/*
 * Builds a TokenResponse for token requests, with the project id taken from the request whenever
 * it is a DeviceServerAction. A body reply always reports code 200 and passes the token text on.
 * It stores the token on the local device only when both the project and the device exist. A
 * status-only reply just forwards the server code.
 */
package com.zenbefen.android.communication.handlers;

import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.UserProfile;
import com.zenbefen.android.model.protocol.Response;
import com.zenbefen.android.model.protocol.ResponseWithBody;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.action.DeviceServerAction;
import com.zenbefen.android.model.protocol.response.TokenResponse;

/**
 * Replies to 5 (get token) and 9 (refresh token). The body is the device's auth token, which is
 * stored on the local device of the request, so the next device list shows it as provisioned.
 */
final class TokenHandler extends ResponseHandlers.ResponseHandler {

    @Override
    public ServerResponse handleBody(ResponseWithBody response, ServerAction action, CommunicationService service) {
        String token = response.getBodyAsString();
        // Here the action id comes from the reply, but handleResponse takes it from the request;
        // both paths build the same kind of response.
        TokenResponse tokenResponse = new TokenResponse(response.getMessageId(), (short) 200, response.getActionId());
        tokenResponse.setBody(token);

        if (action instanceof DeviceServerAction) {
            DeviceServerAction deviceAction = (DeviceServerAction) action;
            int projectId = deviceAction.getProjectId();
            tokenResponse.setProjectId(projectId);

            Project project = UserProfile.INSTANCE.getProjectById(projectId);
            // An empty token is passed to listeners but never stored.
            if (project != null && token != null && !token.isEmpty()
                    && project.containsDevice(deviceAction.getDeviceId())) {
                project.getDevice(deviceAction.getDeviceId()).setToken(token);
            }
        }
        return tokenResponse;
    }

    @Override
    public ServerResponse handleResponse(Response response, ServerAction action, CommunicationService service) {
        // Reads the action id from the request, so this path needs a non-null action.
        TokenResponse tokenResponse = new TokenResponse(response.getMessageId(), response.getResponseCode(),
                action.getActionId());
        if (action instanceof DeviceServerAction) {
            tokenResponse.setProjectId(((DeviceServerAction) action).getProjectId());
        }
        return tokenResponse;
    }

}
