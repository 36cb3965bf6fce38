/*
 * Turns a device reply into a DeviceResponse with fixed action code 42. A body is parsed from JSON
 * into a Device, and the response carries that device, or code 11 if parsing yields null. Project
 * actions also add the project id, and a parsed device has its hardware model reloaded.
 */
package com.zenbefen.android.communication.handlers;

import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.model.Device;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.boards.HardwareModelsManager;
import com.zenbefen.android.model.protocol.Response;
import com.zenbefen.android.model.protocol.ResponseWithBody;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.action.ProjectServerAction;
import com.zenbefen.android.model.protocol.response.DeviceResponse;
import com.zenbefen.android.util.GsonFactory;

class DeviceHandler extends ResponseHandlers.ResponseHandler {

    DeviceHandler() {
    }

    @Override
    public ServerResponse handleBody(ResponseWithBody response, ServerAction action, CommunicationService communicationService) {
        Device device = GsonFactory.getGson().fromJson(response.getBodyAsString(), Device.class);

        // The two constructors take their arguments in different orders: (id, 11, 42) for the null
        // case and (id, 42, device) for the parsed case.
        DeviceResponse deviceResponse = device == null
                ? new DeviceResponse(response.getMessageId(), (short) 11, (short) 42)
                : new DeviceResponse(response.getMessageId(), (short) 42, device);

        if (action instanceof ProjectServerAction) {
            ProjectServerAction projectAction = (ProjectServerAction) action;
            deviceResponse.setProjectId(projectAction.getProjectId());
        }

        if (device != null) {
            //reload hardware model of the device
            HardwareModelsManager.getInstance().reload(communicationService.app, device);
        }

        return deviceResponse;
    }

    @Override
    public ServerResponse handleResponse(Response response, ServerAction action, CommunicationService communicationService) {
        // Without a body, the server's code is passed on and no project id is set.
        return new DeviceResponse(response.getMessageId(), response.getResponseCode(), (short) 42);
    }

}
