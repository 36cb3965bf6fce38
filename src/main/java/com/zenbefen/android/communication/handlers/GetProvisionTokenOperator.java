/*
 * Parses a provision-token reply body as a device and wraps the result in a response. The status
 * is 11 when no device could be parsed. Otherwise it is 200, with the device id attached and the
 * device token set as the body. When the sent action is a project action, its project id is copied
 * onto the response.
 */
package com.zenbefen.android.communication.handlers;

import com.zenbefen.android.AppLogger;
import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.model.Device;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.protocol.ResponseWithBody;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.action.ProjectServerAction;
import com.zenbefen.android.model.protocol.action.device.GetProvisionTokenAction;
import com.zenbefen.android.model.protocol.response.GetProvisionTokenResponse;
import com.zenbefen.android.util.GsonFactory;
import com.google.gson.JsonSyntaxException;

final class GetProvisionTokenOperator extends ResponseHandlers.ResponseHandler {

    @Override
    public ServerResponse handleBody(ResponseWithBody responseWithBody, ServerAction sendAction, CommunicationService service) {
        String body = responseWithBody.getBodyAsString();
        Device device = null;
        try {
            // Malformed JSON is logged and leaves device null; Gson also returns null for a null
            // or empty body, so all of these cases fall through to status 11.
            device = GsonFactory.createGson().fromJson(body, Device.class);
        } catch (JsonSyntaxException e) {
            AppLogger.logError("GetProvisionTokenResponseOperator", "", e);
        }

        GetProvisionTokenResponse response;
        if (device == null) {
            response = new GetProvisionTokenResponse(responseWithBody.getMessageId(), (short) 11);
        } else {
            response = new GetProvisionTokenResponse(responseWithBody.getMessageId(), (short) 200, device.getId());
            response.setBody(device.getToken());
        }

        // instanceof is false for null, so a missing send action leaves the project id unset.
        if (sendAction instanceof ProjectServerAction) {
            GetProvisionTokenAction provisionTokenAction = (GetProvisionTokenAction) sendAction;
            response.setProjectId(provisionTokenAction.getProjectId());
        }
        return response;
    }

}
