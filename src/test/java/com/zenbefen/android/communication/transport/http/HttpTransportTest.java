/*
 * Runs the app's Retrofit clients against HTTP endpoints that the test server opens.
 * ProvisioningClient reads the board and posts the Wi-Fi configuration. ZenbefenHttpClient writes
 * a pin through the pin API, which is keyed by token. Calls use execute(), so they run
 * synchronously and their codes and bodies can be asserted directly.
 */
package com.zenbefen.android.communication.transport.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import cc.zenbefen.appexport.Host;

import com.zenbefen.android.communication.transport.http.response.BoardInfo;
import com.zenbefen.android.model.UserProfile;
import com.zenbefen.android.model.enums.Status;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowConnectivityManager;

import java.io.IOException;
import java.util.Random;

/** The app's HTTP clients against the stand-in's device side: provisioning and the pin API. */
@RunWith(RobolectricTestRunner.class)
public class HttpTransportTest {

    @Test
    public void provisioningReadsTheBoardAndConfiguresWifiThenTheDeviceIsOnline() throws Exception {
        try (Host host = new Host()) {
            // Port 0 lets the server pick a free port. startHttp returns that port, which is used
            // in the client's base address.
            int httpPort = host.server.startHttp(0);
            // the app passes the access point's gateway address here
            ProvisioningClient client = ProvisioningClient.create(host.app, "127.0.0.1:" + httpPort);

            BoardInfo board = client.getBoardInfo().execute().body();
            assertEquals("1.0", board.getHardwareVersion());
            // Posting a network name the board does not offer returns 404. Only "HomeNetwork" is
            // accepted, with 200.
            assertEquals(404, client.postConfig("Elsewhere", "secret", "fermentertoken01",
                    "127.0.0.1", "80", "9443").execute().code());
            assertEquals(200, client.postConfig("HomeNetwork", "secret", "fermentertoken01",
                    "127.0.0.1", "80", "9443").execute().code());

            // After provisioning, logging in must bring device 1 of project 1 to ONLINE. This is
            // polled because the status arrives asynchronously.
            host.logIn("demo@example.com", "demo1234");
            host.waitFor("fermenter online", () ->
                    UserProfile.INSTANCE.getProjectById(1).getDevice(1).getStatus() == Status.ONLINE);
        }
    }

    @Test
    public void pinWriteOverHttpReachesThePinStore() throws Exception {
        try (Host host = new Host()) {
            // The app's HTTP API for a custom server is http://<server>:8080/; a loopback address
            // of its own keeps port 8080 free for other runs.
            String address = null;
            Random random = new Random();
            for (int i = 0; address == null && i < 20; i++) {
                String candidate = "127.0." + (1 + random.nextInt(250)) + "." + (2 + random.nextInt(250));
                try {
                    // An IOException means port 8080 on this address is taken, so the next
                    // candidate is tried.
                    host.server.startHttp(candidate, 8080);
                    address = candidate;
                } catch (IOException busy) {
                    // try another address
                }
            }
            // Robolectric's Network cannot resolve names; with no active network the client
            // takes its own fallback (plain sockets, system DNS)
            ShadowConnectivityManager connectivity = shadowOf(host.app.getConnectivityManager());
            connectivity.setActiveNetworkInfo(null);
            connectivity.clearAllNetworks();
            // The user's server is set to the bound address, keeping host.port for the socket.
            // refreshUser is called before the client is created, so the client sees the new
            // address.
            host.app.serverManager.setServer(address, host.port);
            host.app.refreshUser();

            // writePin takes the token, the pin name and the value. The token here belongs to
            // device 0 of project 1, as the stored value under pinValue(1, 0, 'v', 7) shows.
            retrofit2.Response<Void> response = ZenbefenHttpClient.create(host.app).writePin("kettletoken0000", "v7", "1");
            assertTrue(response.isSuccessful());
            assertEquals("1", host.server.pinValue(1, 0, 'v', 7));
            // A token the server does not know is answered with 400.
            assertEquals(400, ZenbefenHttpClient.create(host.app).writePin("notatoken", "v7", "0").code());
        }
    }
}
