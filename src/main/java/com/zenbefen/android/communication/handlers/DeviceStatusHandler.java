/*
 * Applies a server-pushed online or offline event to the local model and turns it into a
 * DeviceStatusChangedResponse. The action id alone picks the direction and the first body field
 * names the target. The device's status, its connect or disconnect time and the online flag of
 * every tile showing it are updated together.
 */
package com.zenbefen.android.communication.handlers;

import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.model.Device;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.UserProfile;
import com.zenbefen.android.model.enums.Status;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.protocol.HardwareMessage;
import com.zenbefen.android.model.protocol.ResponseWithBody;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.response.DeviceStatusChangedResponse;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.interfaces.devicetiles.DeviceTiles;
import com.zenbefen.android.model.widget.interfaces.devicetiles.Tile;
import com.zenbefen.android.util.NumberParser;

/**
 * Server pushes 4 (device connected) and 71 (device went offline). The body starts with the
 * project and device pair, e.g. "5-3". The local device and the tiles showing it take the new
 * state, and listeners get a DeviceStatusChangedResponse.
 */
final class DeviceStatusHandler extends ResponseHandlers.ResponseHandler {

    @Override
    public ServerResponse handleBody(ResponseWithBody response, ServerAction action, CommunicationService service) {
        // Only id 4 means online; any other action id routed here is handled as offline.
        boolean online = response.getActionId() == 4;

        // Only the first field is read; "5" alone means the project's device 0.
        String[] parts = HardwareMessage.split(response.getBodyAsString());
        if (parts.length == 0) {
            return ServerResponse.obtain(response.getMessageId(), (short) 11, response.getActionId());
        }
        String[] target = HardwareMessage.getTargetPair(parts[0]);
        int projectId = NumberParser.parseInt(target[0], -1);
        int deviceId = target.length > 1 ? NumberParser.parseInt(target[1], -1) : 0;
        // -1 is the fallback handed to NumberParser, so an id written as -1 is rejected the same
        // as text that is not a number; both give code 11 and touch nothing.
        if (projectId == -1 || deviceId == -1) {
            return ServerResponse.obtain(response.getMessageId(), (short) 11, response.getActionId());
        }

        Project project = UserProfile.INSTANCE.getProjectById(projectId);
        // An unknown project or device is not an error: the local model is left alone, but
        // listeners still receive the status change with the parsed ids.
        if (project != null && project.containsDevice(deviceId)) {
            Device device = project.getDevice(deviceId);
            device.setStatus(online ? Status.ONLINE : Status.OFFLINE);
            if (online) {
                // Times come from the phone's clock at the moment the event is handled, not from
                // the server.
                device.setConnectTime(System.currentTimeMillis());
            } else {
                device.setDisconnectTime(System.currentTimeMillis());
            }

            // Every widget of type DEVICE_TILES is cast to DeviceTiles, and every tile bound to
            // this device id gets the flag, so one device can update several tiles.
            for (Widget widget : project.getWidgetsByType(WidgetType.DEVICE_TILES)) {
                for (Tile tile : ((DeviceTiles) widget).getTiles()) {
                    if (tile.getDeviceId() == deviceId) {
                        tile.setOnline(online);
                    }
                }
            }
        }

        return DeviceStatusChangedResponse.obtain(response.getMessageId(), projectId, deviceId, online);
    }

}
