/*
 * Builds an UpdateDeviceMetaFieldResponse for both reply shapes, adding the device id and meta
 * field id when the action is an UpdateDeviceMetaFieldAction. The body content is never read. A
 * body reply is reported as code 200, while a reply without a body keeps the server's code.
 */
package com.zenbefen.android.communication.handlers;

import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.protocol.Response;
import com.zenbefen.android.model.protocol.ResponseWithBody;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.action.device.UpdateDeviceMetaFieldAction;
import com.zenbefen.android.model.protocol.response.UpdateDeviceMetaFieldResponse;

class UpdateDeviceMetaFieldHandler extends ResponseHandlers.ResponseHandler {

    UpdateDeviceMetaFieldHandler() {
    }


    @Override
    public ServerResponse handleResponse(Response response, ServerAction action, CommunicationService communicationService) {
        if (action instanceof UpdateDeviceMetaFieldAction) {
            UpdateDeviceMetaFieldAction fieldAction = (UpdateDeviceMetaFieldAction) action;
            return new UpdateDeviceMetaFieldResponse(response.getMessageId(), response.getResponseCode(),
                    fieldAction.getDeviceId(), fieldAction.getMetaFieldId());
        }
        // Any other action gets a response with only the message id and code, so no device or meta
        // field is named.
        return new UpdateDeviceMetaFieldResponse(response.getMessageId(), response.getResponseCode());
    }

    @Override
    public ServerResponse handleBody(ResponseWithBody response, ServerAction action, CommunicationService communicationService) {
        // Mirrors handleResponse, but with the code fixed at 200.
        if (action instanceof UpdateDeviceMetaFieldAction) {
            UpdateDeviceMetaFieldAction fieldAction = (UpdateDeviceMetaFieldAction) action;
            return new UpdateDeviceMetaFieldResponse(response.getMessageId(), (short) 200,
                    fieldAction.getDeviceId(), fieldAction.getMetaFieldId());
        }
        return new UpdateDeviceMetaFieldResponse(response.getMessageId(), (short) 200);
    }

}
