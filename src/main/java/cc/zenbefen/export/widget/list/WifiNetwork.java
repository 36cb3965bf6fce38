/*
 * Copies the fields the list needs from a ScanResult and converts raw signal strength to a 0 to 9
 * level; fromScanResults builds the list that the adapter groups and sorts.
 */
package cc.zenbefen.export.widget.list;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.zenbefen.android.util.WifiUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * The data holder for ScanResult
 */
final class WifiNetwork {

    final String ssid;
    final String bssid;
    final int signalLevel;
    private final int frequency;
    private final String capabilities;

    private WifiNetwork(ScanResult scanResult) {
        this.ssid = scanResult.SSID;
        this.bssid = scanResult.BSSID;
        this.frequency = scanResult.frequency;
        this.capabilities = scanResult.capabilities;
        this.signalLevel = WifiManager.calculateSignalLevel(scanResult.level, 10);
    }

    static ArrayList<WifiNetwork> fromScanResults(List<ScanResult> scanResults) {
        ArrayList<WifiNetwork> networks = new ArrayList<>(scanResults.size());
        // Keeps only the first result for each BSSID and drops results whose BSSID is null or
        // empty.
        HashSet<String> macList = new HashSet<>();

        for (ScanResult result : scanResults) {
            String macAddress = result.BSSID;
            if (!macList.contains(macAddress) && !TextUtils.isEmpty(macAddress)) {
                macList.add(macAddress);
                networks.add(new WifiNetwork(result));
            }
        }

        return networks;
    }

    boolean is5Ghz() {
        // Frequency is in MHz; 2.4 GHz channels sit below 2500, so any higher value counts as 5
        // GHz.
        return frequency > 2500;
    }

    boolean isSecure() {
        return WifiUtils.isSecured(capabilities);
    }

}
