/*
 * Lists nearby Wi-Fi networks for the user to pick, returning the chosen SSID and whether it is
 * open with RESULT_OK. Networks passed in by the caller and those found by repeated scans are kept
 * in scanResults, with a wall-clock last-seen time per BSSID in lastSeenTimes. Each scan broadcast
 * updates the signal level of known BSSIDs, adds new ones to the list and adapter, and queues the
 * next scan five seconds later. Exclusion prefixes, device-name filters, icon rules and the
 * open-only or supported-only mode come from the launching intent and survive recreation through
 * saved state.
 */
package cc.zenbefen.export.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.badoo.mobile.util.WeakHandler;
import com.zenbefen.android.activity.AbstractActivity;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.styles.ProvisioningStyle;
import com.zenbefen.android.util.DimensionUtils;
import com.zenbefen.android.util.WifiApHelper;
import com.zenbefen.android.widget.themed.ThemedButton;
import com.zenbefen.android.widget.themed.ThemedTextView;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import cc.zenbefen.export.R;
import cc.zenbefen.export.widget.list.WifiScanAdapter;

public class WiFiScanActivity extends AbstractActivity {

    /**
     * Wait after a failed startScan before the empty state is shown, if nothing has been listed by
     * then.
     */
    private static final int SCAN_TIMEOUT = 10000;
    /**
     * Limit on the difference of getMillis() values after which a network is dropped.
     */
    private static final int LAST_SEEN_TIMEOUT = 20000;
    /**
     * Delay between handling a scan broadcast and the next startScan.
     */
    private static final int RESCAN_TIMEOUT = 5000;

    private String title;
    private boolean openNetworkOnly;
    private boolean supportedNetworkOnly;
    private String[] deviceNames;
    private String[] excludedSsids;
    private String notSupportedMessage;
    private HashMap<String, String> networkIcons;

    /**
     * Networks currently shown, matched by BSSID against each new scan and saved as
     * prescan_results on recreation.
     */
    private final ArrayList<ScanResult> scanResults = new ArrayList<>();
    /**
     * Wall-clock time at which each BSSID was last reported, derived by getScanTime.
     */
    private final HashMap<String, org.joda.time.DateTime> lastSeenTimes = new HashMap<>();
    /**
     * SystemClock.uptimeMillis() of the first non-empty scan batch. A value of 0 means none has
     * arrived yet.
     */
    private long firstScanTime = 0;

    private WifiScanAdapter adapter;

    private WifiManager wifiManager;

    private ConstraintLayout coordinatorLayout;
    private ProgressBar progressBar;
    private TextView emptyText;
    private ThemedButton rescanButton;

    private WeakHandler handler;
    private final Runnable scanTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            // Posted only after startScan reports failure. If the list is still empty, it cancels
            // any queued rescan and shows the empty message with the rescan button.
            if (adapter.isEmpty()) {
                handler.removeCallbacks(startScanRunnable);
                showEmptyScan();
            }
        }
    };

    private final Runnable startScanRunnable = new Runnable() {
        @Override
        public void run() {
            if (wifiManager == null) {
                return;
            }
            wifiManager.startScan();
        }
    };

    /**
     * The first two builders set supported-only mode, where tapping an unsupported network shows
     * notSupportedMessage instead of returning it. The exclude variant also drops SSIDs that start
     * with any of the given prefixes.
     */
    public static Intent createIntent(Context context, ArrayList<ScanResult> prescanResults,
                                      String title, String notSupportedMessage) {
        Intent intent = new Intent(context, WiFiScanActivity.class);
        intent.putExtra("prescan_results", prescanResults);
        intent.putExtra("title", title);
        intent.putExtra("open_network_only", false);
        intent.putExtra("supported_network_only", true);
        intent.putExtra("not_supported", notSupportedMessage);
        return intent;
    }

    public static Intent createIntentWithExclude(Context context, ArrayList<ScanResult> prescanResults,
                                                 String title, String notSupportedMessage, String[] exclude) {
        Intent intent = new Intent(context, WiFiScanActivity.class);
        intent.putExtra("prescan_results", prescanResults);
        intent.putExtra("exclude", exclude);
        intent.putExtra("title", title);
        intent.putExtra("open_network_only", false);
        intent.putExtra("supported_network_only", true);
        intent.putExtra("not_supported", notSupportedMessage);
        return intent;
    }

    /**
     * Sets open-only mode, passes device names as SSID filters and icons per SSID, and leaves
     * notSupportedMessage unset.
     */
    public static Intent createIntentWithIcons(Context context, ArrayList<ScanResult> prescanResults,
                                               String title, String[] deviceNames, HashMap<String, String> networkIcons) {
        Intent intent = new Intent(context, WiFiScanActivity.class);
        intent.putExtra("prescan_results", prescanResults);
        intent.putExtra("title", title);

        intent.putExtra("open_network_only", true);
        intent.putExtra("supported_network_only", false);
        intent.putExtra("names", deviceNames);
        intent.putExtra("icons", networkIcons);
        return intent;
    }

    // Scan result timestamp is in microseconds since boot
    private static org.joda.time.DateTime getScanTime(ScanResult scanResult) {
        // Converts the scan's boot-relative time to an age and subtracts it from now. For example,
        // with elapsedRealtime 100000 ms and timestamp 95000000 µs, the scan is 100000 - 95000 =
        // 5000 ms old, so the result is now minus 5 s.
        long elapsedMillis = SystemClock.elapsedRealtime() - scanResult.timestamp / 1000L;
        return org.joda.time.DateTime.now().minus(elapsedMillis);
    }

    private boolean isExcluded(String ssid) {
        if (excludedSsids != null) {
            for (String excluded_ssid : excludedSsids) {
                // Prefix match: an entry "ABC" excludes "ABC", "ABC-1" and "ABCDE". A null list
                // excludes nothing.
                if (ssid.startsWith(excluded_ssid)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    protected void applyTheme() {
        super.applyTheme();

        AppTheme appTheme = getAppTheme();

        ProvisioningStyle provisioningStyle = appTheme.provisioning;
        ProvisioningStyle.WiFiScanScreenStyle style = provisioningStyle.getWifiScanScreenStyle();

        int backgroundColor = appTheme.parseColor(style.getBackgroundColor());
        coordinatorLayout.setBackgroundColor(backgroundColor);

        adapter.setThemeName(appTheme.getName());

        progressBar.getIndeterminateDrawable().setColorFilter(appTheme.getPrimaryColor(), PorterDuff.Mode.SRC_ATOP);
        ThemedTextView.applyStyle(emptyText, appTheme, appTheme.getTextStyle(style.getEmptyTextStyle()));
    }

    @Override
    protected boolean isConnectRequired() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_up, R.anim.stay);
        setContentView(R.layout.act_export_wifi_scan);

        enableBackNavigation();

        handler = new WeakHandler();
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        // Saved state takes precedence over the extras. It holds the same keys as the extras,
        // with the current list saved as prescan_results.
        if (savedInstanceState == null) {
            savedInstanceState = getIntent().getExtras();
        }
        if (savedInstanceState != null) {
            title = savedInstanceState.getString("title");
            openNetworkOnly = savedInstanceState.getBoolean("open_network_only", false);
            // When a key is absent, the defaults match the supported-only mode that createIntent
            // sets.
            supportedNetworkOnly = savedInstanceState.getBoolean("supported_network_only", true);
            deviceNames = savedInstanceState.getStringArray("names");
            excludedSsids = savedInstanceState.getStringArray("exclude");
            notSupportedMessage = savedInstanceState.getString("not_supported");

            networkIcons = (HashMap) savedInstanceState.getSerializable("icons");

            scanResults.clear();
            ArrayList<ScanResult> prescanResults = savedInstanceState.getParcelableArrayList("prescan_results");
            if (prescanResults != null) {
                for (ScanResult prescanResult : prescanResults) {
                    // Prescanned results with a null SSID are kept, whereas live results with an
                    // empty SSID are dropped. Excluded prefixes are removed again here, which also
                    // applies to a list restored from saved state.
                    if (prescanResult.SSID == null || !isExcluded(prescanResult.SSID)) {
                        scanResults.add(prescanResult);
                    }
                }

                // Each kept result is stamped with its scan time so the stale-network cleanup can
                // age it like a live result.
                for (ScanResult scanResult : scanResults) {
                    org.joda.time.DateTime scanTime = getScanTime(scanResult);
                    lastSeenTimes.put(scanResult.BSSID, scanTime);
                }
            }
        }

        if (TextUtils.isEmpty(title)) {
            setTitle(R.string.action_choose_device_network);
        } else {
            setTitle(title);
        }

        coordinatorLayout = findViewById(R.id.layout_coordinator);
        emptyText = findViewById(R.id.text_empty_scan);
        progressBar = findViewById(R.id.progress);

        rescanButton = findViewById(R.id.action_rescan);
        rescanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startScan();
            }
        });

        RecyclerView recyclerView = findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));

        // Open-only mode builds the adapter with device-network and other-network titles, a
        // generic icon and per-SSID icon rules. Otherwise the titles are the 2.4 GHz and 5 GHz
        // sections.
        if (openNetworkOnly) {
            adapter = new WifiScanAdapter(2, getString(R.string.title_device_networks),
                    getString(R.string.title_other_networks), R.drawable.icn_generic);
            if (networkIcons != null) {
                for (String ssid : networkIcons.keySet()) {
                    adapter.addColorRule(ssid, networkIcons.get(ssid));
                }
            }
        } else {
            adapter = new WifiScanAdapter(0, getString(R.string.title_2_4_ghz_networks),
                    getString(R.string.title_5_ghz_networks), -1);
        }
        adapter.setItemClickListener(new WifiScanAdapter.ItemClickListener() {
            @Override
            public void onItemClick(String ssid, boolean supported, boolean secured) {
                // In supported-only mode, tapping an unsupported network only shows the message,
                // if there is one, and keeps the screen open. Otherwise the SSID and an open flag,
                // the inverse of secured, are returned.
                if (!supported && supportedNetworkOnly) {
                    if (!TextUtils.isEmpty(notSupportedMessage)) {
                        Snackbar.make(coordinatorLayout, notSupportedMessage, Snackbar.LENGTH_LONG).show();
                    }
                    return;
                }
                Intent resultData = new Intent();
                resultData.putExtra("ssid", ssid);
                resultData.putExtra("open", !secured);
                setResult(RESULT_OK, resultData);
                finish();
                overridePendingTransition(R.anim.stay, R.anim.slide_down);
            }
        });
        adapter.setSsidFilters(deviceNames);
        recyclerView.setAdapter(adapter);

        // Prescanned networks are shown at once, so the list is not blank while the first live
        // scan runs.
        if (!scanResults.isEmpty()) {
            hideProgress();
            hideEmptyState();

            adapter.updateNetworks(scanResults);
        }

        // Turns Wi-Fi on if it is off. Scanning itself starts from onResume.
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("title", title);
        outState.putBoolean("open_network_only", openNetworkOnly);
        outState.putBoolean("supported_network_only", supportedNetworkOnly);
        outState.putStringArray("names", deviceNames);
        outState.putStringArray("exclude", excludedSsids);
        outState.putString("not_supported", notSupportedMessage);
        outState.putSerializable("icons", networkIcons);
        // The live list is saved under the same key as the caller's prescan list, so onCreate
        // rebuilds it through the same filtering and time stamping.
        outState.putParcelableArrayList("prescan_results", scanResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        // While the device's hotspot is on, the prompt is shown and no scan starts.
        if (isWifiAccessPoint()) {
            showMessage(R.string.prompt_wifi_ap);
        } else {
            startScan();
        }
    }

    private void startScan() {
        // The progress bar shows only while nothing is listed. The timeout is posted only when
        // startScan returns false; otherwise the results broadcast drives the screen.
        boolean result = wifiManager.startScan();

        if (adapter.isEmpty()) {
            showScanning();

            if (!result) {
                handler.postDelayed(scanTimeoutRunnable, SCAN_TIMEOUT);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Both pending callbacks are removed, so no timeout or rescan runs while paused. onResume
        // starts scanning again.
        handler.removeCallbacks(scanTimeoutRunnable);
        handler.removeCallbacks(startScanRunnable);
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        finish();
        overridePendingTransition(R.anim.stay, R.anim.slide_down);
    }

    @Override
    protected void configureFilter(IntentFilter filter) {
        super.configureFilter(filter);

        // Adds the scan-results broadcast to the filter so that onReceiveIntent receives it.
        filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
    }

    @Override
    protected void onReceiveIntent(Intent intent) {
        if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(intent.getAction())) {
            // Copied into a LinkedList so entries can be removed through the iterator while
            // looping.
            List<ScanResult> wifiScanResultList = new LinkedList<>(wifiManager.getScanResults());
            Iterator<ScanResult> iterator = wifiScanResultList.iterator();
            while (iterator.hasNext()) {
                ScanResult scanResult = iterator.next();
                String SSID = scanResult.SSID;
                // Networks with an empty SSID and those matching an excluded prefix are dropped
                // without touching lastSeenTimes.
                if (TextUtils.isEmpty(SSID)) {
                    iterator.remove();
                    continue;
                }
                if (isExcluded(SSID)) {
                    iterator.remove();
                    continue;
                }

                org.joda.time.DateTime scanTime = getScanTime(scanResult);
                String mac = scanResult.BSSID;
                // Every remaining result, whether new or already listed, refreshes its last-seen
                // time before the known-BSSID check.
                lastSeenTimes.put(mac, scanTime);

                // Known networks only get their signal level updated
                for (ScanResult existedScanResult : scanResults) {
                    if (TextUtils.equals(mac, existedScanResult.BSSID)) {
                        existedScanResult.level = scanResult.level;
                        iterator.remove();
                        break;
                    }
                }
            }

            // Only BSSIDs not already listed reach onScanResults. The next scan is queued after
            // every broadcast, so scanning repeats until onPause removes the callback.
            onScanResults(wifiScanResultList);

            handler.postDelayed(startScanRunnable, RESCAN_TIMEOUT);
            return;
        }

        // Broadcasts other than scan results are passed to the base class.
        super.onReceiveIntent(intent);
    }

    private void showScanning() {
        hideEmptyState();
        progressBar.setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        progressBar.setVisibility(View.INVISIBLE);
    }

    private void hideEmptyState() {
        emptyText.setVisibility(View.INVISIBLE);
        rescanButton.setVisibility(View.GONE);
    }

    private void showMessage(int messageId) {
        hideProgress();

        emptyText.setText(messageId);
        emptyText.setVisibility(View.VISIBLE);
    }

    private void showEmptyScan() {
        showMessage(openNetworkOnly ? R.string.prompt_provisioning_wifi_scan_empty : R.string.prompt_wifi_scan_empty);
        rescanButton.setVisibility(View.VISIBLE);
    }

    private boolean isWifiAccessPoint() {
        // The helper is released after the single query, whether or not the hotspot is on.
        boolean result = false;

        WifiApHelper wifiApHelper = new WifiApHelper(wifiManager);
        if (wifiApHelper.isWifiApEnabled()) {
            result = true;
        }
        wifiApHelper.release();

        return result;
    }

    private void onScanResults(List<ScanResult> results) {
        if (openNetworkOnly) {
            // In open-only mode, the new batch goes through DimensionUtils.filterScanResults
            // before it is counted or shown.
            DimensionUtils.filterScanResults(results);
        }

        // The empty state shows only when both this batch and the existing list are empty.
        if (results.isEmpty() && scanResults.isEmpty()) {
            showEmptyScan();

            adapter.clear();
        } else {
            hideProgress();
            hideEmptyState();

            // Only new networks are appended and sent to the adapter. Level changes for known
            // networks were already written in place in onReceiveIntent.
            scanResults.addAll(results);

            adapter.updateNetworks(results);

            // The first non-empty batch starts the clock, and cleanup runs on later batches once
            // more than 20000 ms have passed. For example, with firstScanTime at 1000, a batch at
            // 22000 passes (21000 > 20000). A network last seen 25 s earlier is then dropped,
            // since 25000 > LAST_SEEN_TIMEOUT.
            if (firstScanTime == 0) {
                firstScanTime = SystemClock.uptimeMillis();
            } else if (SystemClock.uptimeMillis() - firstScanTime > 20000 && !lastSeenTimes.isEmpty()) {
                // Drop networks not seen for a while
                org.joda.time.DateTime currentTime = org.joda.time.DateTime.now();
                Iterator<ScanResult> iterator = scanResults.iterator();
                while (iterator.hasNext()) {
                    ScanResult scanResult = iterator.next();
                    String mac = scanResult.BSSID;
                    org.joda.time.DateTime time = lastSeenTimes.get(mac);
                    if (time == null) {
                        continue;
                    }

                    // An entry is removed from the list, the time map and the adapter together. A
                    // BSSID with no recorded time is kept.
                    if ((currentTime.getMillis() - time.getMillis()) > LAST_SEEN_TIMEOUT) {
                        lastSeenTimes.remove(mac);
                        iterator.remove();
                        adapter.removeNetwork(scanResult);
                    }
                }
            }
        }
    }

}
