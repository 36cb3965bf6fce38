/*
 * Keeps the local project model in step with the server during a sync. For a SyncAction, canHandle
 * prepares routing, sync tracking and widget handlers, both for the project and for the widgets of
 * the selected device tile. handleBody then parses each hardware message and records pin values in
 * the user profile. For an active project, it applies the values to matching widgets and collects
 * one SyncValueResponse per updated widget into a CombinedResponse.
 */
package com.zenbefen.android.communication.handlers;

import com.zenbefen.android.AppLogger;
import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.UserProfile;
import com.zenbefen.android.model.WidgetList;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.protocol.CombinedResponse;
import com.zenbefen.android.model.protocol.HardwareMessage;
import com.zenbefen.android.model.protocol.ResponseWithBody;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.action.project.SyncAction;
import com.zenbefen.android.model.protocol.response.SyncValueResponse;
import com.zenbefen.android.model.widget.MultipleValueWidget;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.interfaces.DeviceSelector;
import com.zenbefen.android.model.widget.interfaces.devicetiles.DeviceTiles;
import com.zenbefen.android.model.widget.interfaces.devicetiles.Tile;
import com.zenbefen.android.util.NumberParser;

final class SyncHandler extends ResponseHandlers.ResponseHandler {

    SyncHandler() {
    }

    /**
     * Returns true for every action. The preparation runs only for a SyncAction whose project is
     * in the user profile.
     */
    @Override
    public boolean canHandle(ServerAction action, CommunicationService communicationService) {
        if (action instanceof SyncAction) {
            SyncAction syncAction = (SyncAction) action;
            int projectId = syncAction.getProjectId();
            UserProfile profile = UserProfile.INSTANCE;
            Project project = profile.getProjectById(projectId);
            if (project != null) {
                int targetId = syncAction.getDeviceId();
                // Device id -1 syncs the whole project. The project is first registered with the
                // message router, sync manager and widget handler registry, and the device to show
                // is then taken from the stored device selection for that project.
                if (targetId == -1) {
                    communicationService.messageRouter.prepareProject(project);
                    communicationService.syncManager.addProject(project);
                    communicationService.widgetHandlerRegistry.notifyWidgetsLoaded(project);
                    targetId = communicationService.app.deviceSelection.getSelectedDeviceId(projectId);
                }

                // With a device chosen, the project's device tiles widget, if it has one, makes
                // that device's tile active. The widgets inside the tiles are then registered the
                // same way the project was. A target still -1 after the lookup skips this step.
                if (targetId != -1) {
                    Widget widget = project.getWidgetByType(WidgetType.DEVICE_TILES);
                    if (widget instanceof DeviceTiles) {
                        DeviceTiles deviceTiles = (DeviceTiles) widget;
                        Tile tile = deviceTiles.getTileByDeviceId(targetId);
                        if (tile != null) {
                            deviceTiles.setActiveTile(tile);
                        }

                        WidgetList widgetList = deviceTiles.getWidgets();
                        if (widgetList != null) {
                            communicationService.messageRouter.prepareWidgets(project, widgetList);
                            communicationService.syncManager.registerSensors(project, widgetList);
                            communicationService.widgetHandlerRegistry.notifyWidgetsUpdated(project, widgetList);
                        }
                    }
                }
            }
        }
        return true;
    }

    @Override
    public ServerResponse handleBody(ResponseWithBody response, ServerAction action, CommunicationService communicationService) {
        // The project, device, pin type, pin index, value and mode are all read from the body
        // text.
        HardwareMessage message = new HardwareMessage(response.getBodyAsString());

        UserProfile profile = UserProfile.INSTANCE;
        Project project = profile.getProjectById(message.projectId);
        // Stays empty when nothing applies, for example when the project is missing or inactive.
        CombinedResponse serverResponse = CombinedResponse.obtain((short) 25);

        // Pin storage is updated before the project check, so values are kept even for a project
        // that is missing or not active.
        if (message.pinType != null) {
            profile.updatePinsStorage(message.projectId, message.deviceId, message.pinIndex, message.pinType, message.pinValue);
        }

        AppLogger.getInstance().getLogger("Sync").debug("update message: {}", message);
        if (project != null && project.isActive()) {
            // 'u' selects a device, 'm' appends to multi-value widgets, anything else sets single values
            if (message.mode == 'u') {
                if (message.pinValue != null) {
                    // In this mode, the pin index is used as the widget id.
                    Widget widget = project.getWidget(message.pinIndex);
                    // we allow to update DeviceSelector only
                    if (widget instanceof DeviceSelector) {
                        DeviceSelector deviceSelector = (DeviceSelector) widget;
                        // A value that does not parse becomes -1. The selection changes only when
                        // the selector reports that device as connected.
                        int targetId = NumberParser.parseInt(message.pinValue, -1);
                        if (deviceSelector.isDeviceConnected(targetId)) {
                            deviceSelector.setSelectedDeviceId(targetId);
                            SyncValueResponse valueResponse = SyncValueResponse.obtain(response.getMessageId(), project.getId(), deviceSelector.getId(), message.pinValue);
                            valueResponse.setPinType(message.pinType);
                            valueResponse.setPinIndex(message.pinIndex);
                            serverResponse.add(valueResponse);
                        }
                    }

                }
            } else if (message.mode == 'm') {
                // Only multi-value widgets are updated in this mode, while the default mode below
                // updates only the other widgets. A message therefore reaches a widget only when
                // its mode fits the widget's kind.
                for (Widget widget : project.findWidgetsByPinAndTargetId(message.deviceId, message.pinType, message.pinIndex, true)) {
                    if (widget instanceof MultipleValueWidget) {
                        widget.setValue(message.deviceId, message.pinType, message.pinIndex, message.pinValue, true);
                        SyncValueResponse valueResponse = SyncValueResponse.obtain(response.getMessageId(), project.getId(), widget.getId(), message.pinValue);
                        valueResponse.setPinType(message.pinType);
                        valueResponse.setPinIndex(message.pinIndex);
                        serverResponse.add(valueResponse);
                    }
                }
            } else {
                for (Widget widget : project.findWidgetsByPinAndTargetId(message.deviceId, message.pinType, message.pinIndex, true)) {
                    AppLogger.getInstance().getLogger("Sync").debug("update: {} {}", widget.getLabel(), widget);
                    if (!(widget instanceof MultipleValueWidget)) {
                        widget.setValue(message.deviceId, message.pinType, message.pinIndex, message.pinValue, true);
                        SyncValueResponse valueResponse = SyncValueResponse.obtain(response.getMessageId(), project.getId(), widget.getId(), message.pinValue);
                        valueResponse.setPinType(message.pinType);
                        valueResponse.setPinIndex(message.pinIndex);
                        serverResponse.add(valueResponse);
                    }
                }
            }
        }

        return serverResponse;
    }
}
