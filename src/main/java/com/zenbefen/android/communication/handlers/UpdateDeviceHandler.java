/*
 * Handles replies to device updates. A reply without a body reloads the hardware model of the
 * device named in the UpdateDeviceAction, then defers to the inherited handleResponse. A reply
 * with a body parses the updated Device from JSON, copies its fields onto the device the project
 * already holds, reloads that device's hardware model, and returns a DeviceResponse with fixed
 * action code 43.
 */
package com.zenbefen.android.communication.handlers;

import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.model.Device;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.UserProfile;
import com.zenbefen.android.model.boards.HardwareModelsManager;
import com.zenbefen.android.model.device.HardwareInfo;
import com.zenbefen.android.model.protocol.Response;
import com.zenbefen.android.model.protocol.ResponseWithBody;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.action.ProjectServerAction;
import com.zenbefen.android.model.protocol.action.device.UpdateDeviceAction;
import com.zenbefen.android.model.protocol.response.DeviceResponse;
import com.zenbefen.android.util.GsonFactory;

class UpdateDeviceHandler extends ResponseHandlers.ResponseHandler {

    UpdateDeviceHandler() {
    }

    @Override
    public ServerResponse handleResponse(Response response, ServerAction action, CommunicationService communicationService) {
        if (action instanceof UpdateDeviceAction) {
            UpdateDeviceAction updateDeviceAction = (UpdateDeviceAction) action;
            Project project = UserProfile.INSTANCE.getProjectById(updateDeviceAction.getProjectId());
            int deviceId = updateDeviceAction.getDeviceId();
            // The reload needs both the project in the user profile and the device in that
            // project; otherwise only the inherited response is built.
            if (project != null && project.containsDevice(deviceId)) {
                Device device = project.getDevice(deviceId);
                //reload hardware model of the device
                HardwareModelsManager.getInstance().reload(communicationService.app, device);
            }
        }
        return super.handleResponse(response, action, communicationService);
    }

    @Override
    public ServerResponse handleBody(ResponseWithBody response, ServerAction action, CommunicationService communicationService) {
        Device updatedDevice = GsonFactory.getGson().fromJson(response.getBodyAsString(), Device.class);
        // As in DeviceHandler, the null case uses (id, 11, 43) and the parsed case (id, 43,
        // device). The response carries the parsed device, not the merged local one.
        DeviceResponse deviceResponse = updatedDevice == null
                ? new DeviceResponse(response.getMessageId(), (short) 11, (short) 43)
                : new DeviceResponse(response.getMessageId(), (short) 43, updatedDevice);

        if (action instanceof ProjectServerAction) {
            ProjectServerAction projectAction = (ProjectServerAction) action;
            int projectId = projectAction.getProjectId();
            deviceResponse.setProjectId(projectId);

            Project project = UserProfile.INSTANCE.getProjectById(projectId);
            // A device id not found in the project leaves local state unchanged, but the response
            // is still returned.
            if (project != null && updatedDevice != null && project.containsDevice(updatedDevice.getId())) {
                // Fields are copied onto the existing Device rather than replacing it, so every
                // holder of that object sees the new token, status, times and board type.
                Device currentDevice = project.getDevice(updatedDevice.getId());
                currentDevice.setToken(updatedDevice.getToken());
                currentDevice.setStatus(updatedDevice.getStatus());
                currentDevice.setDisconnectTime(updatedDevice.getDisconnectTime());
                currentDevice.setConnectTime(updatedDevice.getConnectTime());
                currentDevice.setBoardType(updatedDevice.getBoardType());
                HardwareInfo hardwareInfo = updatedDevice.getHardwareInfo();
                // Hardware info is copied into the existing HardwareInfo object when there is one,
                // set directly when there is none, and cleared when the server sends none.
                if (hardwareInfo != null) {
                    if (currentDevice.getHardwareInfo() != null) {
                        currentDevice.getHardwareInfo().copy(hardwareInfo);
                    } else {
                        currentDevice.setHardwareInfo(hardwareInfo);
                    }
                } else {
                    currentDevice.setHardwareInfo(null);
                }
                //reload hardware model of the device
                HardwareModelsManager.getInstance().reload(communicationService.app, currentDevice);
            }
        }

        return deviceResponse;
    }
}
