/*
 * Keeps local widget state in step with pin values, both for actions going out and for values the
 * server pushes in. canHandle applies a device selector change to the widgets that follow that
 * selector, or mirrors a written pin value onto the other widgets bound to the same pin, then
 * sends a broadcast naming the affected project and widgets. handleBody parses an incoming
 * hardware message, saves it in the pin storage and, for an active project, updates each bound
 * widget and collects one SyncValueResponse per updated widget into a CombinedResponse.
 */
package com.zenbefen.android.communication.handlers;

import android.content.Intent;

import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.UserProfile;
import com.zenbefen.android.model.enums.PinType;
import com.zenbefen.android.model.protocol.CombinedResponse;
import com.zenbefen.android.model.protocol.HardwareMessage;
import com.zenbefen.android.model.protocol.ResponseWithBody;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.action.widget.DeviceSelectorUpdateAction;
import com.zenbefen.android.model.protocol.action.widget.WriteValueAction;
import com.zenbefen.android.model.protocol.response.SyncValueResponse;
import com.zenbefen.android.model.widget.MultiTargetWidget;
import com.zenbefen.android.model.widget.NoPinWidget;
import com.zenbefen.android.model.widget.TargetWidget;
import com.zenbefen.android.model.widget.UpdateValueResultWidget;
import com.zenbefen.android.model.widget.Widget;

import org.apache.commons.lang3.ArrayUtils;

import java.util.LinkedList;

final class WidgetUpdateHandler extends ResponseHandlers.ResponseHandler {

    @Override
    public boolean canHandle(ServerAction action, CommunicationService service) {
        // Returns true for every action, including other action types, which get no local handling
        // here.
        if (action instanceof DeviceSelectorUpdateAction) {
            DeviceSelectorUpdateAction deviceSelectorUpdateAction = (DeviceSelectorUpdateAction) action;

            int projectId = deviceSelectorUpdateAction.getProjectId();

            Project project = UserProfile.INSTANCE.getProjectById(projectId);

            if (project != null) {
                int widgetTarget = deviceSelectorUpdateAction.getDeviceSelectorId();

                Widget[] widgets = project.getWidgetsByTargetId(widgetTarget);

                // Nothing is done, not even the broadcast, when no widget follows this selector.
                if (widgets.length > 0) {
                    LinkedList<ServerAction> actionsBatch = new LinkedList<>();
                    int targetId = deviceSelectorUpdateAction.getDeviceId();

                    for (Widget widget : widgets) {
                        // Widgets whose type does not support selector selection, and NoPinWidget
                        // ones, are skipped.
                        if (!widget.getType().isSelectorSelectionSupported() || widget instanceof NoPinWidget) {
                            continue;
                        }

                        // Each widget may append follow-up actions for its new target to
                        // actionsBatch; a MultiTargetWidget is also told which selector changed.
                        if (widget instanceof TargetWidget) {
                            ((TargetWidget) widget).onSelectorTargetChanged(targetId, projectId, actionsBatch);
                        } else if (widget instanceof MultiTargetWidget) {
                            ((MultiTargetWidget) widget).onSelectorTargetChanged(widgetTarget, targetId, projectId, actionsBatch);
                        }
                    }

                    if (!actionsBatch.isEmpty()) {
                        // The follow-up actions go out together after a delay of 10, in whatever
                        // unit sendActionsDelayed uses.
                        service.sendActionsDelayed(actionsBatch, 10);
                    }

                    // Sent even when the batch is empty; receivers get the project id and the
                    // selector id.
                    Intent intent = new Intent("com.zenbefen.android.UPDATE_WIDGETS_BY_TARGET");
                    intent.putExtra("id", projectId);
                    intent.putExtra("widgetTarget", widgetTarget);

                    service.sendBroadcast(intent);
                }
            }
        } else if (action instanceof WriteValueAction) {
            WriteValueAction writeValueAction = (WriteValueAction) action;

            int projectId = writeValueAction.getProjectId();

            Project project = UserProfile.INSTANCE.getProjectById(projectId);

            if (project != null) {
                int deviceId = writeValueAction.getDeviceId();
                PinType pinType = writeValueAction.getPinType();
                int pinIndex = writeValueAction.getPinIndex();
                String value = writeValueAction.getValue();

                Widget[] widgets = project.findWidgetsByPinAndTargetId(deviceId, pinType, pinIndex, true);
                // Mirroring happens only when at least two widgets match; a single match, whether
                // the writer or not, is left alone.
                if (widgets.length > 1) {
                    int[] result = new int[0];

                    // Example: matches with ids 3, 5 and 8 and a write from widget 5 update
                    // widgets 3 and 8, giving result [3, 8], provided neither is an
                    // UpdateValueResultWidget that declines.
                    for (Widget widget : widgets) {
                        //skipping current widget
                        int id = widget.getId();
                        if (id == writeValueAction.getWidgetId()) {
                            continue;
                        }

                        if (widget instanceof UpdateValueResultWidget) {
                            UpdateValueResultWidget updateValueResultWidget = (UpdateValueResultWidget) widget;
                            // An UpdateValueResultWidget decides for itself; it gets the value and
                            // is listed only when updateValue returns true.
                            boolean update = updateValueResultWidget.updateValue(project, deviceId, pinType, pinIndex, value);
                            if (update) {
                                widget.setValue(deviceId, pinType, pinIndex, value, true);
                                // ArrayUtils.add returns a new array one element longer, so result
                                // must be reassigned.
                                result = ArrayUtils.add(result, id);
                            }
                        } else {
                            widget.setValue(deviceId, pinType, pinIndex, value, true);
                            result = ArrayUtils.add(result, id);
                        }
                    }

                    // No broadcast when every other widget declined.
                    if (result.length > 0) {
                        Intent intent = new Intent("com.zenbefen.android.UPDATE_WIDGETS_BY_IDS");
                        intent.putExtra("id", projectId);
                        intent.putExtra("widgetsIds", result);

                        service.sendBroadcast(intent);
                    }
                }
            }
        }

        return true;
    }

    @Override
    public ServerResponse handleBody(ResponseWithBody body, ServerAction action, CommunicationService service) {
        // HardwareMessage parses the body string into the project id, device id, pin type, pin
        // index and pin value used below.
        HardwareMessage message = new HardwareMessage(body.getBodyAsString());

        UserProfile userProfile = UserProfile.INSTANCE;

        Project project = userProfile.getProjectById(message.projectId);

        // Grouped under the action id of the incoming body, and returned even when no widget adds
        // to it.
        CombinedResponse response = CombinedResponse.obtain(body.getActionId());

        //Update our values in storage.
        userProfile.updatePinsStorage(message.projectId, message.deviceId, message.pinIndex, message.pinType, message.pinValue);

        //Updating current widgets only if the project is active
        if (project != null && project.isActive()) {
            // The pin storage above is updated for any project id, loaded or not; only widgets of
            // a loaded, active project are touched here.
            Widget[] widgets = project.findWidgetsByPinAndTargetId(message.deviceId, message.pinType, message.pinIndex, true);
            for (Widget widget : widgets) {
                if (widget instanceof UpdateValueResultWidget) {
                    UpdateValueResultWidget updateValueResultWidget = (UpdateValueResultWidget) widget;
                    // The widget's own updateValue decides; a sync response is added only when it
                    // returns true.
                    boolean update = updateValueResultWidget.updateValue(project, message.deviceId, message.pinType, message.pinIndex, message.pinValue);
                    if (update) {
                        SyncValueResponse syncValueResponse =
                                SyncValueResponse.obtain(body.getMessageId(), project.getId(), widget.getId(), message.pinValue);
                        syncValueResponse.setPinType(message.pinType);
                        syncValueResponse.setPinIndex(message.pinIndex);

                        response.add(syncValueResponse);
                    }
                } else {
                    // Other widgets always take the value and always get a sync response carrying
                    // project id, widget id, pin type, pin index and value.
                    widget.setValue(message.deviceId, message.pinType, message.pinIndex, message.pinValue, true);
                    SyncValueResponse syncValueResponse =
                            SyncValueResponse.obtain(body.getMessageId(), project.getId(), widget.getId(), message.pinValue);
                    syncValueResponse.setPinType(message.pinType);
                    syncValueResponse.setPinIndex(message.pinIndex);

                    response.add(syncValueResponse);
                }
            }
        }

        return response;
    }
}
