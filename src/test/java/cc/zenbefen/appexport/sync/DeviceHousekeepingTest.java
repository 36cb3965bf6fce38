/*
 * Checks the device housekeeping the app runs when a device list arrives. After logging in,
 * newDevice has the server create two devices through a provision-token request. One of them is
 * marked as provisioned for template 2 in the app preferences. A fresh device list request then
 * makes the app delete the unused device (44), add the marked one to the tile template (68) and
 * fetch the tiles widget again (70). The test polls the server's received lines and the project
 * model until each step has happened.
 */
package cc.zenbefen.appexport.sync;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cc.zenbefen.appexport.AppPreferences;
import cc.zenbefen.appexport.Host;

import com.zenbefen.android.model.Device;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.UserProfile;
import com.zenbefen.android.model.protocol.action.device.GetDevicesAction;
import com.zenbefen.android.model.protocol.action.device.GetProvisionTokenAction;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.interfaces.devicetiles.DeviceTiles;

import android.content.Intent;

import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.response.GetProvisionTokenResponse;

import org.apache.commons.lang3.ArrayUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The device housekeeping the app runs on the device list (45) with tiles_device_check on: a
 * device the stand-in lists that no widget, selector or tile uses is deleted (44), unless it was
 * provisioned for a tile template, which then gets it (68) and is fetched again (70).
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceHousekeepingTest {

    /** A device the server made for the project (as provisioning asks for one); returns its id. */
    private static int newDevice(Host host) throws Exception {
        // A thread-safe list, so the listener and the polling loop can share it whichever thread
        // delivers responses.
        java.util.List<Integer> ids = new java.util.concurrent.CopyOnWriteArrayList<>();
        // Binds to the app's communication service in-process to register a listener on it.
        CommunicationService.ServiceBinder binder = (CommunicationService.ServiceBinder) host.service().onBind(new Intent());
        binder.addListener(new CommunicationService.ServerResponseListener() {
            @Override
            public void onConnectionStateChanged(boolean isConnected) {
            }

            @Override
            public void onServerResponse(ServerResponse response) {
                // Only the provision token reply carries the new device's id. Other replies are
                // ignored.
                if (response instanceof GetProvisionTokenResponse) {
                    ids.add(((GetProvisionTokenResponse) response).getDeviceId());
                }
            }

            @Override
            public void onError(int transportId, int transportKind, int statusCode) {
            }
        });
        // Device 1 refers to project 1, for which the server makes a new device with an empty
        // Device as template.
        host.service().sendAction(new GetProvisionTokenAction(1, new Device()));
        host.waitFor("new device", () -> !ids.isEmpty());
        // Each call has its own list, so the first id it collects belongs to this call's request.
        return ids.get(0);
    }

    private static boolean sent(Host host, String prefix) {
        // True when any line the server received starts with the prefix. Order is not checked.
        return host.server.received.stream().anyMatch(s -> s.startsWith(prefix));
    }

    @Test
    public void aDeviceNothingUsesIsDeletedAndATemplateDeviceIsLinked() throws Exception {
        try (Host host = new Host()) {
            host.logIn("demo@example.com", "demo1234");
            Project project = UserProfile.INSTANCE.getProjectById(1);
            int unused = newDevice(host);
            int provisioned = newDevice(host);
            ((AppPreferences) host.app.serverManager).setDeviceId(provisioned, 2);
            // Keeps the widget object so a later fetch can be detected by reference.
            Widget tiles = project.getWidget(50);

            // A new device list sets off the housekeeping.
            host.service().sendAction(new GetDevicesAction(1));
            // The delete line carries project 1, a NUL separator and the unused device's id.
            host.waitFor("unused device deleted", () -> sent(host, "44|1\0" + unused));
            host.waitFor("template updated and fetched", () -> sent(host, "68|") && sent(host, "70|1"));
            // the fetched widget keeps the device in its template
            host.waitFor("tiles fetched", () -> project.getWidget(50) != tiles);
            // The fetched template 2 now lists the provisioned device, and no delete was sent for
            // it.
            assertTrue(ArrayUtils.contains(((DeviceTiles) project.getWidget(50)).getTemplateById(2).getDeviceIds(), provisioned));
            assertFalse(sent(host, "44|1\0" + provisioned));
            host.waitFor("device list applied", () -> project.containsDevice(provisioned));
            assertFalse(project.containsDevice(unused));
            // Devices 0 and 1 were already in the project, and the housekeeping keeps them.
            assertTrue(project.containsDevice(0) && project.containsDevice(1));
        }
    }
}
