/*
 * Contract for widgets that hold device ids. Implementers say whether a device is in use and may
 * block its removal. When devices go, implementers update themselves and append to outActions the
 * server requests that save the change. The caller supplies that list.
 */
package com.zenbefen.android.model.widget;

import com.zenbefen.android.model.Device;
import com.zenbefen.android.model.ServerAction;

import java.util.List;

/**
 * A widget that refers to devices of its project by id (device selector, tiles, reports). When
 * devices go away, it drops them and adds the actions that save the change.
 */
public interface DeviceConnectedWidget {

    /**
     * True when deviceId is among this widget's references.
     */
    boolean isDeviceConnected(int deviceId);

    /**
     * False while removing a connected device would break this widget.
     */
    boolean isDeviceRemovalAllowed();

    /**
     * Called for one removed device; the requests it produces are appended to outActions.
     */
    void onDeviceRemoved(int deviceId, int projectId, List<ServerAction> outActions);

    /**
     * Drops every reference to a device that is not in devices.
     */
    void removeNotExistingDevices(List<Device> devices, int projectId, List<ServerAction> outActions);

}
