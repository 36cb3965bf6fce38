/*
 * Handles the device list the server returns for a GetDevicesAction and merges it into the
 * matching UserProfile project. Gson parses the body into a list of devices. When
 * tiles_device_check is set, devices not used by widgets or selectors go to DeviceTileChecker, and
 * those it flags are dropped from the list and deleted on the server. The rest of the list is
 * merged into the project's own devices, and the local transport's connection can lift an offline
 * status. Tokens are then saved per tile, selectors pointing at a device without a token move to a
 * newly arrived device, and tile online flags are synced.
 */
package cc.zenbefen.appexport.sync;

import cc.zenbefen.appexport.mybrewbot2.R;

import com.zenbefen.android.ServerManager;
import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.communication.handlers.ResponseBodyHandler;
import com.zenbefen.android.communication.transport.BaseTransport;
import com.zenbefen.android.communication.transport.ble.BleTransport;
import com.zenbefen.android.communication.transport.bluetooth.connection.BluetoothTransport;
import com.zenbefen.android.model.Device;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.UserProfile;
import com.zenbefen.android.model.enums.Status;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.protocol.ResponseWithBody;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.action.device.DeleteDeviceAction;
import com.zenbefen.android.model.protocol.action.device.GetDevicesAction;
import com.zenbefen.android.model.protocol.action.widget.DeviceSelectorUpdateAction;
import com.zenbefen.android.model.protocol.response.GetDevicesResponse;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.interfaces.DeviceSelector;
import com.zenbefen.android.model.widget.interfaces.devicetiles.DeviceTiles;
import com.zenbefen.android.model.widget.interfaces.devicetiles.Tile;
import com.zenbefen.android.util.GsonFactory;
import com.zenbefen.android.util.NumberParser;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GetDevicesResponseHandler extends ResponseBodyHandler {

    public GetDevicesResponseHandler() {
    }

    /**
     * Returns the first device, in list order, whose token is non-null and whose id is in ids; it
     * returns null when none match or the list is empty.
     */
    private static Device findDeviceByIds(ArrayList<Device> deviceList, int[] ids) {
        for (Device device : deviceList) {
            String token = device.getToken();
            if (token == null) {
                continue;
            }
            if (org.apache.commons.lang3.ArrayUtils.contains(ids, device.getId())) {
                return device;
            }
        }
        return null;
    }

    @Override
    public ServerResponse handleBody(ResponseWithBody responseWithBody, ServerAction serverAction, final CommunicationService service) {
        // The anonymous TypeToken subclass keeps the generic ArrayList<Device> type, so Gson
        // builds Device objects rather than untyped maps.
        Type type = new com.google.gson.reflect.TypeToken<ArrayList<Device>>() {
        }.getType();

        ArrayList<Device> devices = GsonFactory.getGson().fromJson(
                responseWithBody.getBodyAsString(),
                type);

        // Stays -1 unless the body parsed to a non-null list and the action is a GetDevicesAction;
        // -1 later selects the bare 200 response.
        int projectId = -1;

        if (devices != null && serverAction instanceof GetDevicesAction) {
            projectId = ((GetDevicesAction) serverAction).getProjectId();
            Project project = UserProfile.INSTANCE.getProjectById(projectId);
            if (project != null) {
                boolean shouldCheckDevices = service.getResources().getBoolean(R.bool.tiles_device_check);
                if (shouldCheckDevices) {
                    Iterator<Device> iterator = devices.iterator();
                    DeviceTileChecker deviceTileChecker = new DeviceTileChecker();
                    while (iterator.hasNext()) {
                        Device device = iterator.next();
                        // Devices shown by a widget or selector are never deleted here, whatever
                        // the checker would decide.
                        boolean deviceUsedOnUI = project.hasWidgetsAndSelectorByDeviceId(device.getId());
                        if (deviceUsedOnUI) {
                            continue;
                        }

                        boolean shouldRemoveDevice = deviceTileChecker.shouldRemoveDevice(service, project, device);
                        if (shouldRemoveDevice) {
                            // Removing the device from the parsed list also drops it from the
                            // project in the merge below, because the merge no longer finds it
                            // there.
                            iterator.remove();
                            service.sendAction(new DeleteDeviceAction(projectId, device.getId()));
                        }
                    }
                }

                // After this loop the project list holds only devices present in the response, and
                // the parsed list holds only those the project lacked, which are then appended.
                // Example: project {1, 2}, response {2, 3}: device 1 is removed, device 2 is
                // updated in place and taken out of the response list, leaving {3}, so the project
                // ends as {2, 3}.
                ArrayList<Device> inProjectDevices = project.getDevices();
                Iterator<Device> iterator = inProjectDevices.iterator();
                while (iterator.hasNext()) {
                    Device deviceFromProject = iterator.next();
                    Device updatedDevice = Device.find(devices, deviceFromProject.getId());
                    if (updatedDevice == null) {
                        iterator.remove();
                        continue;
                    }

                    // copy fields from response
                    deviceFromProject.setName(updatedDevice.getName());
                    deviceFromProject.setBoardType(updatedDevice.getBoardType());
                    deviceFromProject.setToken(updatedDevice.getToken());
                    deviceFromProject.setVendor(updatedDevice.getVendor());
                    deviceFromProject.setStatus(updatedDevice.getStatus());
                    deviceFromProject.setDisconnectTime(updatedDevice.getDisconnectTime());
                    deviceFromProject.setConnectTime(updatedDevice.getConnectTime());
                    deviceFromProject.setDataReceivedAt(updatedDevice.getDataReceivedAt());

                    // If the project device already has hardware info, the new values are copied
                    // into it and the response device's reference is cleared; otherwise the
                    // response object is adopted directly.
                    if (updatedDevice.getHardwareInfo() != null) {
                        if (deviceFromProject.getHardwareInfo() == null) {
                            deviceFromProject.setHardwareInfo(updatedDevice.getHardwareInfo());
                        } else {
                            deviceFromProject.getHardwareInfo().copy(updatedDevice.getHardwareInfo());
                            updatedDevice.setHardwareInfo(null);
                        }
                    }

                    devices.remove(updatedDevice);
                }
                inProjectDevices.addAll(devices);

                // Only the device that the project's BLE or Bluetooth transport targets is
                // adjusted, and only from OFFLINE, so no device is set offline here. Example: a
                // connected BLE transport targeting device 5 turns an OFFLINE device 5 ONLINE.
                BaseTransport transport = service.getTransport(projectId);
                if (transport instanceof BleTransport) {
                    BleTransport bleTransport = (BleTransport) transport;
                    int deviceId = bleTransport.getDeviceId();
                    for (Device device : inProjectDevices) {
                        if (device.getId() == deviceId) {
                            if (device.getStatus() == Status.OFFLINE) {
                                device.setStatus(bleTransport.isConnected() ? Status.ONLINE : Status.OFFLINE);
                            }
                            break;
                        }
                    }
                } else if (transport instanceof BluetoothTransport) {
                    BluetoothTransport bluetoothTransport = (BluetoothTransport) transport;
                    int deviceId = bluetoothTransport.getTargetId();
                    for (Device device : inProjectDevices) {
                        if (device.getId() == deviceId) {
                            if (device.getStatus() == Status.OFFLINE) {
                                device.setStatus(bluetoothTransport.isConnected() ? Status.ONLINE : Status.OFFLINE);
                            }
                            break;
                        }
                    }
                }

                // Each project device's token is stored under the project and device id, null
                // tokens included; any null token triggers the selector check below.
                ServerManager serverPrefs = service.app.serverManager;
                boolean isDeviceTokenMissing = false;
                for (Device device : inProjectDevices) {
                    String token = device.getToken();
                    if (token == null) {
                        isDeviceTokenMissing = true;
                    }
                    serverPrefs.saveTile(project.getId(), device.getId(), token);
                }

                if (isDeviceTokenMissing) {
                    //update provisioned state
                    Widget[] widgets = project.getWidgetsByType(WidgetType.DEVICE_SELECTOR);
                    for (Widget widget : widgets) {
                        DeviceSelector deviceSelector = (DeviceSelector) widget;

                        int deviceId = NumberParser.parseInt(deviceSelector.getValue(), -1);
                        if (deviceId != -1
                                && project.containsDevice(deviceId)
                                && project.getDevice(deviceId).getToken() == null) {
                            // By now the parsed list holds only devices newly added by this
                            // response, so a replacement is picked only from those, and only one
                            // that has a token and an id this selector allows.
                            Device targetDevice = findDeviceByIds(devices, deviceSelector.getDeviceIds());
                            if (targetDevice != null) {
                                deviceId = targetDevice.getId();
                                deviceSelector.setSelectedDeviceId(deviceId);
                                service.sendAction(new DeviceSelectorUpdateAction(projectId, deviceSelector.getId(), deviceId));
                            }
                        }
                    }
                }

                // Tiles whose device is not in the project are forced offline; the others follow
                // whether their device's status is ONLINE.
                Widget[] deviceTilesWidgets = project.getWidgetsByType(WidgetType.DEVICE_TILES);
                for (Widget deviceTilesWidget : deviceTilesWidgets) {
                    DeviceTiles deviceTiles = (DeviceTiles) deviceTilesWidget;
                    final List<Tile> tiles = deviceTiles.getTiles();
                    for (Tile tile : tiles) {
                        int targetDeviceId = tile.getDeviceId();
                        if (project.containsDevice(targetDeviceId) == false) {
                            if (tile.isOnline()) {
                                tile.setOnline(false);
                            }
                            continue;
                        }

                        boolean online = project.getDevice(targetDeviceId).getStatus() == Status.ONLINE;
                        if (tile.isOnline() != online) {
                            tile.setOnline(online);
                        }
                    }
                }
            }
        }

        // A null body or another action type yields a bare 200 response. Otherwise the response
        // carries the parsed list, which, when the project was found, holds only the devices newly
        // added to it.
        if (-1 == projectId) {
            return ServerResponse.obtain(responseWithBody.getMessageId(), (short) 200);
        }

        GetDevicesResponse response = new GetDevicesResponse(responseWithBody.getMessageId(), devices);
        response.setProjectId(projectId);
        return response;
    }

}
