/*
 * Shared base for handlers that restore a project's runtime state. applyProjectState sends the
 * push token, reapplies the graph period and tab index stored in the session manager, shows
 * notifications, and starts Bluetooth links. BLE starts for any project with a BLUETOOTH widget,
 * and serial Bluetooth only for active projects with a BLUETOOTH_SERIAL widget.
 */
package com.zenbefen.android.communication.handlers;

import com.zenbefen.android.BaseApplication;
import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.communication.transport.ble.BleTransport;
import com.zenbefen.android.communication.transport.bluetooth.connection.BluetoothTransport;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.enums.GraphPeriod;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.protocol.action.project.ActivateAction;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.displays.supergraph.SuperGraph;
import com.zenbefen.android.model.widget.interfaces.Tabs;
import com.zenbefen.android.model.widget.notifications.Notification;
import com.zenbefen.android.model.widget.other.Bluetooth;
import com.zenbefen.android.model.widget.other.BluetoothSerial;
import com.zenbefen.android.util.DimensionUtils;

abstract class ProjectHandlerBase extends ResponseHandlers.ResponseHandler {

    protected void applyProjectState(CommunicationService service, Project project) {
        service.sendPushTokenToProject(project);

        BaseApplication app = service.app;
        //init current states
        int projectId = project.getId();
        // Widgets of other types fall through the switch untouched.
        for (Widget widget : project.getAllWidgets()) {
            switch (widget.getType()) {
                case ENHANCED_GRAPH: {
                    SuperGraph graph = (SuperGraph) widget;
                    // A null period leaves the graph's own period unchanged.
                    GraphPeriod period = app.sessionManager.getGraphPeriod(projectId, widget.getId());
                    if (period != null) {
                        graph.checkAndSetPeriod(period);
                    }
                    break;
                }
                case TABS: {
                    // A negative index leaves the tab widget as loaded; a stored index of 2 sets
                    // the value "2".
                    int index = app.sessionManager.getTabIndex(projectId);
                    if (index >= 0) {
                        ((Tabs) widget).setValue(String.valueOf(index));
                    }
                    break;
                }
                case NOTIFICATION: {
                    Notification notification = (Notification) widget;
                    // Runs for every NOTIFICATION widget each time state is applied, passing that
                    // widget's sound.
                    app.showNotification(projectId, notification.getSoundUri());
                    break;
                }
            }
        }

        // BLE connects whether or not the project is active, and only when a transport exists and
        // is not already connected, so repeated calls do not reconnect.
        if (project.containsWidgetType(WidgetType.BLUETOOTH)) {
            if (DimensionUtils.isBluetoothAvailable(app)) {
                Bluetooth bluetooth = (Bluetooth) project.getWidgetByType(WidgetType.BLUETOOTH);
                if (bluetooth != null) {
                    BleTransport transport = service.getBleTransport(project);
                    if (transport != null && !transport.isConnected()) {
                        String filter = bluetooth.getName();
                        int targetId = bluetooth.getTargetId();
                        // The widget's name is passed as the filter, together with its target id.
                        transport.connect(project, filter, targetId);
                    }
                }
            }
        }

        // Serial Bluetooth starts only for active projects, by passing the transport an
        // ActivateAction for this project instead of calling connect.
        if (project.isActive()) {
            if (project.containsWidgetType(WidgetType.BLUETOOTH_SERIAL)) {
                if (DimensionUtils.isBluetoothAvailable(app)) {
                    BluetoothSerial bluetoothSerial = (BluetoothSerial)
                            project.getWidgetByType(WidgetType.BLUETOOTH_SERIAL);
                    if (bluetoothSerial != null) {
                        BluetoothTransport transport = service.getBluetoothTransport(project);
                        if (transport != null && !transport.isConnected()) {
                            transport.handleAction(new ActivateAction(project.getId()));
                        }
                    }
                }
            }
        }
    }
}
