/*
 * Parses one device from the reply body and reports it as a DeviceResponse. It scans the
 * synchronized projects in order and stops at the first one holding that device id, whose id goes
 * on the response. Only when the request sets isUpdateLocalDevice is the local device overwritten
 * and its hardware model reloaded.
 */
package com.zenbefen.android.communication.handlers;

import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.model.Device;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.UserProfile;
import com.zenbefen.android.model.boards.HardwareModelsManager;
import com.zenbefen.android.model.protocol.Response;
import com.zenbefen.android.model.protocol.ResponseWithBody;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.action.device.GetDeviceAction;
import com.zenbefen.android.model.protocol.response.DeviceResponse;
import com.zenbefen.android.util.GsonFactory;

/**
 * Replies to 50 (get one device). The request names no project, so the device is looked up in
 * every project. When the request asks for it, the local device takes the reply's state and meta
 * fields, which the provisioning screens read next. Listeners get a DeviceResponse with action id
 * 50.
 */
final class GetDeviceHandler extends ResponseHandlers.ResponseHandler {

    @Override
    public ServerResponse handleBody(ResponseWithBody response, ServerAction action, CommunicationService service) {
        Device device = GsonFactory.getGson().fromJson(response.getBodyAsString(), Device.class);
        // A body that Gson reads as null gives code 11 with action id 50 and no device.
        if (device == null) {
            return new DeviceResponse(response.getMessageId(), (short) 11, (short) 50);
        }

        DeviceResponse deviceResponse = new DeviceResponse(response.getMessageId(), (short) 50, device);
        // Any other action type, or none, never changes local data, but the response still gets
        // the id of the project holding the device.
        boolean updateLocalDevice = action instanceof GetDeviceAction
                && ((GetDeviceAction) action).isUpdateLocalDevice();
        for (Project project : UserProfile.INSTANCE.getSynchronizedProject()) {
            // If no synchronized project holds the device, the loop ends without setting a project
            // id on the response.
            if (!project.containsDevice(device.getId())) {
                continue;
            }
            deviceResponse.setProjectId(project.getId());
            if (!updateLocalDevice) {
                break;
            }

            // Copied field by field so every holder of the local instance sees the change.
            Device currentDevice = project.getDevice(device.getId());
            // Name, token, status, times and board type are copied even when the reply's value is
            // null. Hardware info and meta fields below are only taken when present.
            currentDevice.setName(device.getName());
            currentDevice.setToken(device.getToken());
            currentDevice.setStatus(device.getStatus());
            currentDevice.setConnectTime(device.getConnectTime());
            currentDevice.setDisconnectTime(device.getDisconnectTime());
            currentDevice.setBoardType(device.getBoardType());
            if (device.getHardwareInfo() != null) {
                if (currentDevice.getHardwareInfo() != null) {
                    // An existing hardware info object is filled in place; the reply's object is
                    // adopted only when the local device had none.
                    currentDevice.getHardwareInfo().copy(device.getHardwareInfo());
                } else {
                    currentDevice.setHardwareInfo(device.getHardwareInfo());
                }
            }
            if (device.getMetaFields() != null) {
                currentDevice.setMetaFields(device.getMetaFields());
            }
            // Runs after the board type and hardware info are copied, so the reload sees the
            // reply's values.
            HardwareModelsManager.getInstance().reload(service.app, currentDevice);
            break;
        }
        return deviceResponse;
    }

    @Override
    public ServerResponse handleResponse(Response response, ServerAction action, CommunicationService service) {
        // A reply without a body carries no device, only the server code.
        return new DeviceResponse(response.getMessageId(), response.getResponseCode(), (short) 50);
    }

}
