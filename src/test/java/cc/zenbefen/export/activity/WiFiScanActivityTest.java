/*
 * Tests the Wi-Fi picker screen with Robolectric's WifiManager shadow as the radio, and also
 * serves WiFiProvisioningTest with public helpers. network builds scan results, scanFinds loads
 * them and sends the scan-done broadcast, and tap finds a row by its text and clicks it. The tests
 * cover refusing 5 GHz networks, hiding excluded name prefixes, dropping networks not heard
 * recently, and a device mode that lists only open device access points.
 */
package cc.zenbefen.export.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cc.zenbefen.appexport.Host;
import cc.zenbefen.export.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * The Wi-Fi picker with Robolectric's WifiManager shadow as the radio: the test sets what a scan
 * finds and sends the scan-done broadcast.
 */
@RunWith(RobolectricTestRunner.class)
public class WiFiScanActivityTest {

    /**
     * A network heard just now.
     */
    public static ScanResult network(String ssid, String bssid, int frequency, String capabilities) {
        return network(ssid, bssid, frequency, capabilities, 0);
    }

    /** A network the radio last heard the given number of milliseconds ago. */
    public static ScanResult network(String ssid, String bssid, int frequency, String capabilities, long ageMillis) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        result.BSSID = bssid;
        result.frequency = frequency;
        result.capabilities = capabilities;
        // A strong, fixed signal level, so no network is left out for being weak.
        result.level = -50;
        // ScanResult.timestamp counts microseconds since boot, so milliseconds of elapsed time are
        // multiplied by 1000. An age of 25000 ms puts it 25 s in the past.
        result.timestamp = (SystemClock.elapsedRealtime() - ageMillis) * 1000;
        return result;
    }

    /** One scan of the radio: the results and the broadcast the system sends when a scan is done. */
    public static void scanFinds(Activity activity, ScanResult... results) {
        WifiManager wifi = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Copies into a fresh list, so the shadow does not keep the fixed-size list from
        // Arrays.asList.
        shadowOf(wifi).setScanResults(new ArrayList<>(Arrays.asList(results)));
        activity.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        // Runs the picker's broadcast receiver and any redraw it posts before the caller reads the
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the row that shows the network name. */
    public static void tap(Activity activity, String ssid) {
        // Searches only inside the recycler, so titles elsewhere with the same text are not
        // matched.
        View row = find(activity.findViewById(R.id.recycler), ssid);
        if (row == null) {
            // The failure message lists what is shown, to make a missing network easy to see.
            throw new AssertionError(ssid + " is not listed: " + Host.visibleTexts(activity));
        }
        // The matched text view itself is usually not clickable, so this climbs to the nearest
        // ancestor with a click listener, the row.
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
    }

    private static View find(View view, String text) {
        // Exact text match. The search is depth-first, so the first matching view in child order
        // wins.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void allNetworksRefuses5GhzAndReturnsThePickedNetwork() throws Exception {
        try (Host host = new Host()) {
            // An empty list of known networks is passed, so every result comes from the scan.
            Intent intent = WiFiScanActivity.createIntent(host.app, new ArrayList<>(), "Wi-Fi", "no 5 GHz");
            WiFiScanActivity scan = host.start(WiFiScanActivity.class, intent).get();
            // 5180 MHz is in the 5 GHz band, and 2437 MHz is in 2.4 GHz.
            scanFinds(scan, network("HomeNetwork", "aa:00:00:00:00:01", 2437, "[WPA2-PSK-CCMP][ESS]"),
                    network("Fast5", "aa:00:00:00:00:02", 5180, "[WPA2-PSK-CCMP][ESS]"));
            tap(scan, "Fast5");
            // Tapping the 5 GHz network keeps the picker open.
            assertFalse(scan.isFinishing());
            tap(scan, "HomeNetwork");
            assertTrue(scan.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
            assertEquals("HomeNetwork", shadowOf(scan).getResultIntent().getStringExtra("ssid"));
            // The WPA2 capabilities mark the network as secured, so open is false.
            assertFalse(shadowOf(scan).getResultIntent().getBooleanExtra("open", true));
        }
    }

    @Test
    public void excludedPrefixesAreNotListedAndUnseenNetworksDropOut() throws Exception {
        try (Host host = new Host()) {
            Intent intent = WiFiScanActivity.createIntentWithExclude(host.app, new ArrayList<>(), "Wi-Fi", "no 5 GHz",
                    new String[]{"MyBrewBot"});
            WiFiScanActivity scan = host.start(WiFiScanActivity.class, intent).get();
            // Neighbour is heard 25 s before the first scan and never again after it.
            scanFinds(scan, network("HomeNetwork", "aa:00:00:00:00:01", 2437, "[WPA2-PSK-CCMP][ESS]"),
                    network("Neighbour", "aa:00:00:00:00:03", 2412, "[WPA2-PSK-CCMP][ESS]", 25000),
                    network("MyBrewBot-42", "aa:00:00:00:00:04", 2412, "[ESS]"));
            List<String> texts = Host.visibleTexts(scan);
            assertTrue(texts.toString(), texts.contains("HomeNetwork") && texts.contains("Neighbour"));
            assertFalse(texts.contains("MyBrewBot-42"));

            // rescans come every 5 s; a network not heard for over 20 s drops out
            for (int i = 0; i < 6; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
                scanFinds(scan, network("HomeNetwork", "aa:00:00:00:00:01", 2437, "[WPA2-PSK-CCMP][ESS]"));
            }
            texts = Host.visibleTexts(scan);
            assertTrue(texts.toString(), texts.contains("HomeNetwork"));
            assertFalse(texts.toString(), texts.contains("Neighbour"));
        }
    }

    @Test
    public void deviceModeListsOpenDeviceAccessPoints() throws Exception {
        try (Host host = new Host()) {
            HashMap<String, String> icons = new HashMap<>();
            icons.put("MyBrewBot", "icn_generic");
            // Device mode: only networks with the given prefix are listed, each with the icon
            // mapped to its prefix.
            Intent intent = WiFiScanActivity.createIntentWithIcons(host.app, new ArrayList<>(), "Device",
                    new String[]{"MyBrewBot"}, icons);
            WiFiScanActivity scan = host.start(WiFiScanActivity.class, intent).get();
            scanFinds(scan, network("HomeNetwork", "aa:00:00:00:00:01", 2437, "[WPA2-PSK-CCMP][ESS]"),
                    network("MyBrewBot-42", "aa:00:00:00:00:04", 2412, "[ESS]"));
            List<String> texts = Host.visibleTexts(scan);
            assertFalse(texts.contains("HomeNetwork"));
            // the device's access point is listed under the device networks
            assertEquals(texts.indexOf(host.app.getString(R.string.title_device_networks)) + 1, texts.indexOf("MyBrewBot-42"));
            tap(scan, "MyBrewBot-42");
            assertEquals("MyBrewBot-42", shadowOf(scan).getResultIntent().getStringExtra("ssid"));
            // Capabilities of plain [ESS] mark the access point as open, so no password is needed.
            assertTrue(shadowOf(scan).getResultIntent().getBooleanExtra("open", false));
        }
    }
}
