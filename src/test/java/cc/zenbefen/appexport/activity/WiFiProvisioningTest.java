/*
 * Runs the Wi-Fi provisioning flow against the test server, using Robolectric's WifiManager,
 * ConnectivityManager and LocationManager shadows as the phone's radio and location. phone logs
 * in, grants location, joins a home network and starts the server's HTTP side on a loopback
 * address. It then reports that address as the DHCP gateway, which is where the app finds the
 * device. upToTheDevice walks the screen from its start panel through choosing the home network
 * and password, then choosing the device's access point and joining it. The three tests then check
 * success, a refused board and a home network the device cannot join. Every test must set host
 * before calling any helper, and phone must run before joined or configuredId, because those use
 * wifi.
 */
package cc.zenbefen.appexport.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cc.zenbefen.appexport.Host;
import cc.zenbefen.appexport.mybrewbot2.R;
import cc.zenbefen.export.activity.WiFiScanActivity;
import cc.zenbefen.export.activity.WiFiScanActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.IOException;
import java.net.InetAddress;

/**
 * Adding a device over Wi-Fi, logged in to the stand-in. Robolectric's WifiManager and
 * ConnectivityManager shadows are the phone's Wi-Fi: the test says which network the phone has
 * joined and sends the broadcasts the system would. The device's access point is the stand-in's
 * HTTP side on port 80 of a loopback address, which the Wi-Fi shadow reports as the DHCP gateway.
 */
@RunWith(RobolectricTestRunner.class)
public class WiFiProvisioningTest {

    /**
     * Set by each test inside its try block, because the helpers use it and the Host is closed
     * when the test ends.
     */
    private Host host;
    /**
     * Set in phone. joined and configuredId need it, so phone must run first.
     */
    private WifiManager wifi;
    /**
     * The network id WifiManager gave the home network. The tests compare it with the last network
     * the app re-enabled.
     */
    private int homeId;

    /** The phone on its home network, location on and allowed; the device's HTTP side on loopback. */
    private void phone(String homeSsid) throws Exception {
        host.logIn("demo@example.com", "demo1234");
        shadowOf(host.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((LocationManager) host.app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        wifi = (WifiManager) host.app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        WifiConfiguration home = new WifiConfiguration();
        // WifiConfiguration keeps SSIDs wrapped in double quotes, and configuredId matches them
        // the same way.
        home.SSID = "\"" + homeSsid + "\"";
        homeId = wifi.addNetwork(home);
        joined(homeSsid, homeId);

        // a loopback address of its own, so the device's port 80 does not collide with other runs
        byte[] gateway = null;
        // Picks random 127.0.x.y addresses until one binds. Port 80 is fixed, so tests running at
        // once each need their own address.
        for (int i = 0; gateway == null; i++) {
            byte[] address = {127, 0, (byte) (1 + (int) (Math.random() * 250)), (byte) (1 + (int) (Math.random() * 250))};
            try {
                host.server.startHttp(InetAddress.getByAddress(address).getHostAddress(), 80);
                gateway = address;
            } catch (IOException e) {
                // Failures at i = 0..20 are retried, so at most 22 addresses are tried before the
                // last IOException is rethrown.
                if (i > 20) {
                    throw e;
                }
            }
        }
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = (gateway[0] & 0xff) | (gateway[1] & 0xff) << 8 | (gateway[2] & 0xff) << 16 | (gateway[3] & 0xff) << 24;
        shadowOf(wifi).setDhcpInfo(dhcp);
    }

    /** The phone has joined the network, as the system reports it (the SSID in quotes). */
    private void joined(String ssid, int networkId) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setNetworkId(networkId);
        // 2437 MHz is a 2.4 GHz channel, the band the picker accepts.
        shadowOf(info).setFrequency(2437);
        shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
        shadowOf(wifi).setConnectionInfo(info);
        ConnectivityManager connectivity = (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The broadcast makes the app re-read the connection info set above, the same way the
        // system announces a change. pump lets its receivers run.
        host.app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION));
        host.pump();
    }

    private int configuredId(String ssid) {
        for (WifiConfiguration config : wifi.getConfiguredNetworks()) {
            // Matches the quoted form. Throwing AssertionError makes a missing network fail the
            // test with its name.
            if (config.SSID.equals("\"" + ssid + "\"")) {
                return config.networkId;
            }
        }
        throw new AssertionError(ssid + " is not configured");
    }

    /** Opens the Wi-Fi picker the screen started, lets the radio find the networks and taps one. */
    private void pick(WiFiProvisioningActivity screen, String ssid, android.net.wifi.ScanResult... found) {
        // Takes the started intent off Robolectric's queue, so each pick consumes exactly one
        // request.
        Intent intent = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(WiFiScanActivity.class.getName(), intent.getComponent().getClassName());
        WiFiScanActivity scan = host.start(WiFiScanActivity.class, intent).get();
        WiFiScanActivityTest.scanFinds(scan, found);
        WiFiScanActivityTest.tap(scan, ssid);
        // Hands the picker's result back under the same intent, as the system would for
        // startActivityForResult.
        shadowOf(screen).receiveResult(intent, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
        host.pump();
    }

    private String title(Activity screen) {
        return ((TextView) screen.findViewById(R.id.prov_title)).getText().toString();
    }

    /** From the start panel to the moment the phone has joined the device's access point. */
    private WiFiProvisioningActivity upToTheDevice(String homeSsid) throws Exception {
        phone(homeSsid);
        // Opens the provisioning screen directly for project 1.
        WiFiProvisioningActivity screen = host.start(WiFiProvisioningActivity.class, host.app.createWidgetIntent(1, -1)).get();
        // The screen asks the server for a provision token when it opens. The first button is
        // tapped only after that request went out.
        host.waitFor("provision token", () -> host.server.received.stream().anyMatch(s -> s.startsWith("74|")));
        screen.findViewById(R.id.prov_action_primary).performClick();

        screen.findViewById(R.id.prov_select_wifi).performClick();
        pick(screen, homeSsid, WiFiScanActivityTest.network(homeSsid, "aa:00:00:00:00:01", 2437, "[WPA2-PSK-CCMP][ESS]"));
        ((EditText) screen.findViewById(R.id.prov_password)).setText("brew-secret");
        screen.findViewById(R.id.prov_action_primary).performClick();
        assertEquals(host.app.getString(R.string.prov_title_device), title(screen));

        ((CheckBox) screen.findViewById(R.id.prov_indicator_check)).setChecked(true);
        screen.findViewById(R.id.prov_action_primary).performClick();
        // The device's access point is open, as [ESS] without a security flag shows.
        pick(screen, "MyBrewBot-42", WiFiScanActivityTest.network("MyBrewBot-42", "aa:00:00:00:00:04", 2412, "[ESS]"));
        assertEquals(host.app.getString(R.string.prov_title_connect), title(screen));

        // Joining uses the id the app itself added for the device network, so the app sees the
        // phone on the network it configured.
        joined("MyBrewBot-42", configuredId("MyBrewBot-42"));
        return screen;
    }

    @Test
    public void provisioningConfiguresTheDeviceAndWaitsUntilItIsOnline() throws Exception {
        try (Host host = new Host()) {
            this.host = host;
            WiFiProvisioningActivity screen = upToTheDevice("HomeNetwork");
            // Reaching the provision title means board info and config went over HTTP to the
            // gateway address set in phone.
            host.waitFor("board info and config", () -> title(screen).equals(host.app.getString(R.string.prov_title_provision)));
            // the phone drops the device's network and goes back to its home network
            assertEquals(homeId, (int) shadowOf(wifi).getLastEnabledNetwork().first);
            // No configuration with the device's name is left, and home was the last network the
            // app re-enabled.
            assertTrue(wifi.getConfiguredNetworks().stream().noneMatch(c -> c.SSID.contains("MyBrewBot")));

            // The phone reports it is back home, so the app can wait for the device to come online
            // at the server.
            joined("HomeNetwork", homeId);
            host.waitFor("device online", () -> title(screen).equals(host.app.getString(R.string.prov_title_done)));
            String sent = String.join(" ", host.server.received);
            // Joins every received line into one string, so a failure message shows all of them.
            assertTrue(sent, sent.contains("45|1") && sent.contains("50|") && sent.contains("70|1"));

            screen.findViewById(R.id.prov_action_primary).performClick();
            assertTrue(screen.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
            // The result carries the new device's id. The model must have that device online in
            // project 1.
            int deviceId = shadowOf(screen).getResultIntent().getIntExtra("deviceId", -1);
            assertEquals(com.zenbefen.android.model.enums.Status.ONLINE,
                    com.zenbefen.android.model.UserProfile.INSTANCE.getProjectById(1).getDevice(deviceId).getStatus());
        }
    }

    @Test
    public void aBoardOfAnotherVendorIsRefused() throws Exception {
        try (Host host = new Host()) {
            this.host = host;
            // Adds a vendor property to the board information the server hands out, which the app
            // then refuses.
            host.server.board().addProperty("vendor", "OtherWorks");
            WiFiProvisioningActivity screen = upToTheDevice("HomeNetwork");
            host.waitFor("board refused", () -> title(screen).equals(host.app.getString(R.string.error_provisioning_wrong_board)));
            assertTrue(Host.visibleTexts(screen).contains(host.app.getString(R.string.prompt_device_change)));
        }
    }

    @Test
    public void aHomeNetworkTheDeviceCannotFindShowsTheError() throws Exception {
        try (Host host = new Host()) {
            this.host = host;
            // Runs the same path as the success case with only a different home network name, and
            // expects the config step to fail.
            WiFiProvisioningActivity screen = upToTheDevice("Cellar");
            host.waitFor("config refused", () -> title(screen).equals(host.app.getString(R.string.error_provisioning_connect_wifi_failed)));
            assertTrue(Host.visibleTexts(screen).contains(host.app.getString(R.string.prompt_wifi_not_found)));
        }
    }
}
