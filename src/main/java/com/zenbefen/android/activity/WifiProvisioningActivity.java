/*
 * Walks a hardware board through Wi-Fi provisioning. The activity records the phone's current base
 * network and joins the board's open access point. It then fetches board info and posts the Wi-Fi
 * name, password, device token, server host and ports to the board's gateway address. Afterwards
 * it returns to a working connection and polls the server until the device reports online. Every
 * timer and both HTTP replies go through one WeakHandler: delayed Runnables poll connection state
 * against 60-second deadlines, and the callbacks post messages 100 (board info) and 101 (config)
 * back to it. Subclasses supply the stage predicates, dialogs and entry points; retry counters and
 * in-progress flags are shared across steps, resetProvisionState clears them, and resetWifiState
 * cancels every pending task and call.
 */
package com.zenbefen.android.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.badoo.mobile.util.WeakHandler;
import com.zenbefen.android.AppLogger;
import com.zenbefen.android.BaseApplication;
import com.zenbefen.android.R;
import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.communication.transport.http.ProvisioningClient;
import com.zenbefen.android.communication.transport.http.response.BoardInfo;
import com.zenbefen.android.communication.transport.http.response.ConfigResponse;
import com.zenbefen.android.fragment.ConfirmDialogFragment;
import com.zenbefen.android.fragment.MessageDialogFragment;
import com.zenbefen.android.model.Device;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.ServerHolder;
import com.zenbefen.android.model.UserProfile;
import com.zenbefen.android.model.device.MetaField;
import com.zenbefen.android.model.device.metafields.DeviceReferenceMetaField;
import com.zenbefen.android.model.enums.Status;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.action.device.GetDeviceAction;
import com.zenbefen.android.model.protocol.action.device.GetDeviceReferenceMetaFieldAction;
import com.zenbefen.android.model.protocol.action.device.GetDevicesAction;
import com.zenbefen.android.model.protocol.action.widget.GetWidgetAction;
import com.zenbefen.android.model.protocol.response.DeviceResponse;
import com.zenbefen.android.model.protocol.response.DeviceStatusChangedResponse;
import com.zenbefen.android.model.protocol.response.GetWidgetResponse;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.util.DimensionUtils;
import com.zenbefen.android.util.HostNames;
import com.zenbefen.android.network.NetworkUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements ConfirmPositiveListener so the positive button of the "loc" and "ble_loc_perm"
 * dialogs reaches onConfirmed, which tells them apart by tag.
 */
public abstract class WifiProvisioningActivity extends AbstractActivity implements ConfirmDialogFragment.ConfirmPositiveListener {

    protected final Logger logger = AppLogger.getInstance().getLogger("WiFiProvisioning");

    /**
     * Stays -1 when no project id arrives; onCreate then finds no project and finishes the
     * activity as cancelled.
     */
    protected int projectId = -1;
    protected int deviceId = 0;
    /**
     * Taken from the intent, or from the project's device when absent; it is sent to the board
     * inside the config request.
     */
    protected String deviceToken;
    /**
     * Kept exactly as WifiInfo.getSSID returns it, quotes included, because the base-network
     * methods compare it directly with WifiConfiguration.SSID, which uses the same quoted form.
     */
    protected String baseSsid;
    /**
     * Held without quotes; connectHardwareNetwork wraps it in quotes for WifiConfiguration, and
     * wifiConnectCheckTask strips quotes from the live SSID before comparing.
     */
    protected String hardwareSsid;
    protected String password;
    /**
     * Network the board is told to join, sent with quotes stripped; readWifiInfo leaves it null
     * when the SSID is hidden or the frequency check passes.
     */
    protected String wifiSsid;
    /**
     * Decides between RESULT_OK and RESULT_CANCELED in finishWithResult; within this class only
     * the device-online branch of onServerResponse sets it.
     */
    protected boolean success = false;
    protected WifiManager wifiManager;
    protected ConnectivityManager connectivityManager;

    protected BoardInfo boardInfo;
    protected boolean configDone = false;
    /**
     * Id of the base network's saved configuration; -1 lets connectBaseNetwork accept any saved
     * configuration whose SSID matches.
     */
    protected int networkId = -1;
    protected boolean wifiSsidOpen = false;

    /**
     * Start of the 60-second window in which wifiConnectCheckTask must see the board network;
     * reset each time connectHardwareNetwork enables it.
     */
    private long startTime;
    /**
     * Both flags make sendWifiConfig and requestBoardInfo return early while a request is
     * outstanding; the handler clears them when the matching message is processed.
     */
    protected boolean configInProgress = false;
    protected boolean boardRequestInProgress = false;
    protected boolean deviceProvisioned = false;

    /**
     * Accumulates networks across successive scans and is cleared in resetWifiState;
     * checkWifiAndStart hands subclasses a copy of it.
     */
    protected ArrayList<ScanResult> scanResults = new ArrayList<>();

    /**
     * Retry limits used below: 5 config attempts, 20 device searches, 5 board-info retries and 5
     * rescans.
     */
    private int configRetries = 0;
    private int deviceSearchCount = 0;
    private int boardInfoRetries = 0;
    private int scanRetries = 0;
    /**
     * Zero means no internet wait is pending; otherwise it marks the start of the 60-second wait,
     * which onResume uses to reschedule the check.
     */
    private long connectStartTime = 0;

    /**
     * Kept so resetWifiState and onWifiStateChanged can cancel in-flight requests.
     */
    private Call<ConfigResponse> configCall;
    private Call<Boolean> connectionCheckCall;
    private Call<BoardInfo> boardInfoCall;

    /**
     * Built lazily from the current gateway address; resetWifiState nulls it so the next request
     * reads the gateway again.
     */
    private ProvisioningClient provisioningClient;

    /**
     * Created at the start of onCreate, before anything posts to it; every delayed task and both
     * HTTP results run through it on the main thread.
     */
    private WeakHandler delayedHandler;

    /**
     * First runs 30 s after the board network is enabled, then every second while the connection
     * info or SSID is null. Example: enabled at t=0, checks at 30 s, 31 s, 32 s and so on, error
     * dialog once more than 60 s have passed.
     */
    private final Runnable wifiConnectCheckTask = new Runnable() {
        @Override
        public void run() {
            WifiInfo info = null;

            info = wifiManager.getConnectionInfo();
            if (info == null) {
                if ((System.currentTimeMillis() - startTime) > 60000L) {
                    showErrorDialog(getString(R.string.error_provisioning_connect_failed),
                            getString(R.string.prompt_device_check));
                } else {
                    delayedHandler.postDelayed(wifiConnectCheckTask, 1000);
                }
                return;
            }

            String wifiSsid = info.getSSID();
            if (wifiSsid == null) {
                if ((System.currentTimeMillis() - startTime) > 60000L) {
                    showErrorDialog(getString(R.string.error_provisioning_connect_failed),
                            getString(R.string.prompt_device_check));
                } else {
                    delayedHandler.postDelayed(wifiConnectCheckTask, 1000);
                }
                return;
            }

            // A known SSID that is not the board's fails at once instead of waiting for the
            // deadline.
            if (!stripQuotes(wifiSsid).equals(hardwareSsid)) {
                showErrorDialog(getString(R.string.error_provisioning_connect_failed),
                        getString(R.string.prompt_device_check));
            } else {
                onWifiConnected();
            }
        }
    };

    /**
     * connectBaseNetwork reposts this task every 20 s until the base network is current, or until
     * it falls back to waitForInternet.
     */
    private final Runnable connectBaseNetworkTask = new Runnable() {
        @Override
        public void run() {
            connectBaseNetwork();
        }
    };

    /**
     * Timed from connectStartTime. A null info or SSID is retried every second, and after 60 s the
     * flow continues through onAddEnergy anyway, which still checks the server connection itself.
     */
    private final Runnable internetCheckTask = new Runnable() {
        @Override
        public void run() {
            WifiInfo info = wifiManager.getConnectionInfo();

            if (info == null) {
                if ((System.currentTimeMillis() - connectStartTime) > 60000L) {
                    // proceed after 1 min wait anyway
                    onAddEnergy();
                } else {
                    delayedHandler.postDelayed(internetCheckTask, 1000);
                }
                return;
            }

            String wifiSsid = info.getSSID();
            if (wifiSsid == null) {
                if ((System.currentTimeMillis() - connectStartTime) > 60000L) {
                    // proceed after 1 min wait anyway
                    onAddEnergy();
                } else {
                    delayedHandler.postDelayed(internetCheckTask, 1000);
                }
                return;
            }

            // Only COMPLETED counts here, not the wider set accepted by isAssociatedState, so a
            // connection still in the handshake is not treated as usable.
            SupplicantState supplicantState = info.getSupplicantState();
            // When the state is not COMPLETED, the error is shown only once the 60-second window
            // has run out.
            boolean valid = supplicantState == SupplicantState.COMPLETED;

            if (valid) {
                onAddEnergy();
            } else {
                if ((System.currentTimeMillis() - connectStartTime) > 60000L) {
                    showErrorDialog(getString(R.string.error_provisioning_internet_failed),
                            getString(R.string.prompt_provisioning_internet_failed));
                }
            }
        }
    };

    /**
     * Caps polling at 20 device-list requests. requestDeviceList increments the count, and its
     * other callers count toward the same cap; scheduled 4 s apart, the searches from this task
     * span roughly 80 s.
     */
    private final Runnable deviceSearchTask = new Runnable() {
        @Override
        public void run() {
            if (deviceSearchCount < 20) {
                requestDeviceList();
            } else {
                showErrorDialog(getString(R.string.error_provisioning_not_online),
                        getString(R.string.prompt_device_not_found));
            }
        }
    };

    private final Runnable boardInfoRequestTask = new Runnable() {
        @Override
        public void run() {
            requestBoardInfo();
        }
    };

    /**
     * Posted 20 s after the board network is enabled. If the Wi-Fi stage is still running and no
     * board request is pending, it tries the connection again; connectHardwareNetwork can then
     * post fresh check and provision tasks and reset startTime.
     */
    private final Runnable provisionTask = new Runnable() {
        @Override
        public void run() {
            if (isWifiStage() && !boardRequestInProgress) {
                onStartProvisioning();
                connectHardwareNetwork();
            }
        }
    };

    /**
     * Left empty so this activity draws no connect progress through this hook.
     */
    @Override
    protected void showConnectProgress() {
    }

    /**
     * Returns "" for null and removes every double quote. Example: "\"Home\"" becomes "Home".
     */
    protected static String stripQuotes(String str) {
        if (str == null) {
            return "";
        }
        return str.replace("\"", "");
    }

    protected static String ipToString(int netWorkOrderInetAddr) {
        return String.format(Locale.ENGLISH, "%d.%d.%d.%d",
                (netWorkOrderInetAddr & 0xff),
                (netWorkOrderInetAddr >> 8 & 0xff),
                (netWorkOrderInetAddr >> 16 & 0xff),
                (netWorkOrderInetAddr >> 24 & 0xff));
    }

    /**
     * Treats every state from authentication through completion as being on the network, so the
     * base-network methods do not interrupt a join that is still in progress.
     */
    public static boolean isAssociatedState(SupplicantState state) {
        switch (state) {
            case AUTHENTICATING:
            case ASSOCIATING:
            case ASSOCIATED:
            case FOUR_WAY_HANDSHAKE:
            case GROUP_HANDSHAKE:
            case COMPLETED:
                return true;
            default:
                return false;
        }
    }

    /**
     * Restores from the saved bundle or reads the intent, then checks the project. A missing
     * project ends the activity with RESULT_CANCELED before any provisioning starts.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        delayedHandler = new WeakHandler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Code 100 comes from BoardInfoCallback and is ignored outside the Wi-Fi stage, so
                // a late reply after a stage change does nothing.
                switch (msg.what) {
                    case 100:
                        if (isWifiStage()) {
                            boardRequestInProgress = false;
                            if (msg.obj instanceof BoardInfo) {
                                BoardInfo boardInfo = (BoardInfo) msg.obj;
                                // A board that answers without a hardware version is rejected as
                                // the wrong board instead of being retried.
                                if (hasHardwareVersion(boardInfo)) {
                                    onBoardInfoReceived(boardInfo);
                                } else {
                                    showErrorDialog(getString(R.string.error_provisioning_wrong_board),
                                            getString(R.string.prompt_device_change));
                                }
                            } else {
                                // A null body, from a failed call or an empty response, is retried
                                // every 2 s. Example: retries happen while boardInfoRetries is 0
                                // to 4, and the sixth failed reply shows the error.
                                if (boardInfoRetries < 5) {
                                    delayedHandler.postDelayed(boardInfoRequestTask, 2000);
                                    boardInfoRetries++;
                                } else {
                                    showErrorDialog(getString(R.string.error_provisioning_connect_failed),
                                            getString(R.string.prompt_device_check));
                                }
                            }
                        }
                        return true;
                    // Code 101 comes from ConfigResponseCallback, with arg1 holding the HTTP
                    // status or -1 for a transport failure.
                    case 101:
                        if (isConfigStage()) {
                            // Cleared first because sendWifiConfig returns early while the flag is
                            // set, and the retry below would otherwise be dropped.
                            configInProgress = false;
                            // Set even on failure; onWifiStateChanged treats a later disconnect in
                            // the config stage as finished only when this is true.
                            configDone = true;
                            if (msg.arg1 == 200) {
                                waitForInternetConnection();
                            } else if (msg.arg1 == 404) {
                                showErrorDialog(getString(R.string.error_provisioning_connect_wifi_failed), getString(R.string.prompt_wifi_not_found));
                            } else {
                                // onRequestFailed
                                configRetries++;
                                // Example: after the fifth failed reply configRetries is 5, and
                                // the flow moves on to waiting for internet instead of resending.
                                if (configRetries >= 5) {
                                    waitForInternetConnection();
                                } else {
                                    sendWifiConfig(password);
                                }
                            }
                        }
                        return true;
                }
                return false;
            }
        });

        connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // WifiManager is taken from the application context, as the platform recommends, so it
        // does not hold on to this activity.
        wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);

        if (savedInstanceState != null) {
            projectId = savedInstanceState.getInt("projectId", -1);
            deviceId = savedInstanceState.getInt("deviceId", -1);
            baseSsid = savedInstanceState.getString("baseSsid");
            hardwareSsid = savedInstanceState.getString("hardwareSsid");
            wifiSsid = savedInstanceState.getString("wifiSsid");
            wifiSsidOpen = savedInstanceState.getBoolean("wifiSsidOpen", false);
            boardInfo = savedInstanceState.getParcelable("hardwareInfo");

            deviceToken = savedInstanceState.getString("deviceToken");
            deviceProvisioned = savedInstanceState.getBoolean("deviceProvisioned");
            success = savedInstanceState.getBoolean("success");
        } else {
            Intent intent = getIntent();
            if (intent != null) {
                projectId = intent.getIntExtra("projectId", -1);
                deviceId = intent.getIntExtra("deviceId", 0);
                deviceToken = intent.getStringExtra("deviceToken");
            }
            // On a fresh start the base network is captured now, before provisioning switches the
            // phone to the board network.
            readWifiInfo();
        }

        Project project = UserProfile.INSTANCE.getProjectById(projectId);
        if (project != null) {
            if (project.containsDevice(deviceId)) {
                Device tmpDevice = project.getDevice(deviceId);
                if (deviceToken == null) {
                    deviceToken = tmpDevice.getToken();
                }

                // Only on a fresh start, so a restored deviceProvisioned value is not overwritten
                // by the device's current status.
                if (savedInstanceState == null) {
                    deviceProvisioned = tmpDevice.isConnected(true);
                }
            }
        } else {
            setResult(Activity.RESULT_CANCELED);
            finish();
        }
    }

    /**
     * Continues only while the application reports a server connection. onProvisioningDone runs
     * first, then the device-list request starts the polling handled in onServerResponse.
     */
    private void onAddEnergy() {
        // ready to continue
        if (getZenbefenApp().isConnected()) {
            onProvisioningDone();
            requestDeviceList();
        } else {
            showErrorDialog(getString(R.string.error_provisioning_internet_failed),
                    getString(R.string.prompt_provisioning_internet_failed));
        }
    }

    /**
     * Records the base network. "<unknown ssid>" is the placeholder the platform returns when the
     * SSID is hidden from the app, so no target network is offered in that case.
     */
    protected void readWifiInfo() {
        WifiInfo info = wifiManager.getConnectionInfo();

        if (info != null) {
            baseSsid = info.getSSID();
            networkId = info.getNetworkId();

            if ("<unknown ssid>".equals(baseSsid)) {
                wifiSsid = null;
            } else {
                // WifiInfo.getFrequency exists only from API 21; below that the SSID is offered
                // without the frequency check.
                if (Build.VERSION.SDK_INT >= 21) {
                    if (DimensionUtils.is5GhzFrequency(info.getFrequency())) {
                        wifiSsid = null;
                    } else {
                        wifiSsid = baseSsid;
                    }
                } else {
                    wifiSsid = baseSsid;
                }
            }
        }
    }

    /**
     * checkWifiAndStart is the caller here, passing wifiSsid, wifiSsidOpen and a copy of the scan
     * list.
     */
    protected abstract void startProvisioning(String ssidKey, boolean weakPassword, ArrayList<ScanResult> boardWifiList);

    protected abstract void onStopProvisioning();

    protected abstract void onProvisioningDone();

    /**
     * The stage predicates gate the handler messages and onWifiStateChanged, so each result is
     * handled only in the stage that expects it.
     */
    protected abstract boolean isWifiStage();

    protected abstract boolean isConfigStage();

    /**
     * When false, onError, onServerResponse and scheduleDeviceSearch do nothing.
     */
    protected abstract boolean isActive();

    protected abstract boolean isProvisionState();

    protected abstract void connectToDeviceWifi();

    protected abstract void onWifiConnected();

    /**
     * Appends the new networks. While no board SSID has been chosen it rescans, at most five
     * times. scanRetries keeps counting past 5 but no further scans start until resetScanCount or
     * startWifiScan zero it.
     */
    protected void handleScanResults(ArrayList<ScanResult> results) {
        this.scanResults.addAll(results);

        if (hardwareSsid == null) {
            if (scanRetries < 5) {
                wifiManager.startScan();
            }
            scanRetries++;
        }
    }

    /**
     * Hook run by provisionTask just before it tries the board connection again.
     */
    protected void onStartProvisioning() {
    }

    /**
     * Keys match those read in onCreate; boardInfo is stored as "hardwareInfo", the same key the
     * result intent uses.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt("projectId", projectId);
        outState.putInt("deviceId", deviceId);

        outState.putString("baseSsid", baseSsid);
        outState.putString("hardwareSsid", hardwareSsid);
        outState.putString("wifiSsid", wifiSsid);
        outState.putString("deviceToken", deviceToken);
        outState.putParcelable("hardwareInfo", boardInfo);

        outState.putBoolean("success", success);
        outState.putBoolean("deviceProvisioned", deviceProvisioned);
    }

    /**
     * Resumes the internet wait that onPause cancelled, aiming at the original 60 s deadline.
     * Example: resumed 45 s after connectStartTime gives waited = -15000, so the check runs in 15
     * s; resumed at 70 s, it runs at once.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (connectStartTime > 0) {
            long waited = System.currentTimeMillis() - (connectStartTime + 60000L);
            if (waited >= 0) {
                delayedHandler.post(internetCheckTask);
            } else {
                delayedHandler.postDelayed(internetCheckTask, -waited);
            }
        }
    }

    /**
     * These two broadcasts arrive in onReceiveIntent: scan results first, and every other action
     * is handled as a network state change.
     */
    @Override
    protected void configureFilter(IntentFilter filter) {
        filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
    }

    protected abstract void onProjectReady();

    protected abstract void onDeviceReady();

    protected abstract void showErrorDialog(String title, String message);

    protected boolean hasHardwareVersion(BoardInfo boardInfo) {
        // An empty or null hardware version fails the check.
        return !TextUtils.isEmpty(boardInfo.getHardwareVersion());
    }

    /**
     * From API 23 scan results need a location permission, so a broadcast is ignored unless coarse
     * or fine location is granted.
     */
    @Override
    protected void onReceiveIntent(Intent intent) {
        String action = intent.getAction();
        if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action)) {
            if (Build.VERSION.SDK_INT >= 23) {
                int coarseResult = ContextCompat.checkSelfPermission(WifiProvisioningActivity.this,
                        Manifest.permission.ACCESS_COARSE_LOCATION);

                int fineResult = ContextCompat.checkSelfPermission(WifiProvisioningActivity.this,
                        Manifest.permission.ACCESS_FINE_LOCATION);

                if ((coarseResult != PackageManager.PERMISSION_GRANTED) && (fineResult != PackageManager.PERMISSION_GRANTED)) {
                    return;
                }
            }

            List<ScanResult> results = wifiManager.getScanResults();
            // For each network already seen, removes at most one new entry whose SSID contains it,
            // so only unseen networks are appended. Example: seen "Board"; new "Board_2" and
            // "Home" leave only "Home".
            for (ScanResult scanned : scanResults) {
                Iterator<ScanResult> iter = results.iterator();
                while (iter.hasNext()) {
                    ScanResult res = iter.next();
                    if (res.SSID.contains(scanned.SSID)) {
                        iter.remove();
                        break;
                    }
                }
            }
            handleScanResults(new ArrayList<>(results));
        } else {
            onWifiStateChanged();
        }
    }

    /**
     * Going to the background stops every timer and request, so nothing touches Wi-Fi while the
     * activity is paused.
     */
    @Override
    protected void onPause() {
        super.onPause();

        resetWifiState();
    }

    /**
     * Removes all six delayed tasks, forgets the scan list, cancels the three HTTP calls and drops
     * the client. Counters and flags are left to resetProvisionState.
     */
    protected void resetWifiState() {
        delayedHandler.removeCallbacks(internetCheckTask);
        delayedHandler.removeCallbacks(wifiConnectCheckTask);
        delayedHandler.removeCallbacks(connectBaseNetworkTask);
        delayedHandler.removeCallbacks(deviceSearchTask);
        delayedHandler.removeCallbacks(boardInfoRequestTask);
        delayedHandler.removeCallbacks(provisionTask);

        scanResults.clear();

        if (connectionCheckCall != null) {
            connectionCheckCall.cancel();
            connectionCheckCall = null;
        }
        if (configCall != null) {
            configCall.cancel();
            configCall = null;
        }
        if (boardInfoCall != null) {
            boardInfoCall.cancel();
            boardInfoCall = null;
        }

        provisioningClient = null;
    }

    /**
     * Asks CommunicationService to reconnect unless the status code is one of the three that
     * isRecoverableError excludes.
     */
    @Override
    public void onError(int transportId, int transportKind, int statusCode) {
        if (!isActive()) {
            return;
        }

        if (isRecoverableError(statusCode)) {
            Intent intent = new Intent(this, CommunicationService.class);
            intent.setAction("com.zenbefen.android.service.RECONNECT");
            startService(intent);
        }
    }

    /**
     * Three routes lead to onProjectReady followed by onDeviceReady. The first is an online status
     * change for this project and device, and the second is an action 24 or 45 response with the
     * device online. The third is a device fetch that finishes its follow-up requests.
     */
    @Override
    public void onServerResponse(ServerResponse response) {
        super.onServerResponse(response);

        if (!isActive()) {
            return;
        }

        short actionId = response.getActionId();
        if (response instanceof DeviceStatusChangedResponse) {
            DeviceStatusChangedResponse statusChangedResponse = (DeviceStatusChangedResponse) response;
            if ((statusChangedResponse.getProjectId() == projectId) && (statusChangedResponse.getDeviceId() == deviceId)) {
                if (statusChangedResponse.isOnline()) {
                    // With the meta-field helper enabled, the device is fetched again first, and
                    // its reply continues in the DeviceResponse branch.
                    if (getZenbefenApp().getMetaFieldHelper().isEnabled()) {
                        sendAction(new GetDeviceAction(deviceId, true));
                    } else {
                        onProjectReady();
                        onDeviceReady();
                    }
                }
            }
        } else if ((actionId == 24) || (actionId == 45)) {
            Project project = UserProfile.INSTANCE.getProjectById(projectId);
            if (project != null) {
                if (project.containsDevice(deviceId)) {
                    Device tmp = project.getDevice(deviceId);
                    Status status = tmp.getStatus();
                    if (status == Status.ONLINE) {
                        success = true;
                        if (getZenbefenApp().getMetaFieldHelper().isEnabled()) {
                            sendAction(new GetDeviceAction(deviceId, true));
                        } else {
                            onProjectReady();
                            onDeviceReady();
                        }
                    } else {
                        scheduleDeviceSearch();
                    }
                } else {
                    scheduleDeviceSearch();
                }
            } else {
                scheduleDeviceSearch();
            }
        } else if ((response instanceof DeviceResponse) && (response.getActionId() == 50)) {
            DeviceResponse deviceResponse = (DeviceResponse) response;

            if (deviceResponse.getDeviceId() == deviceId) {
                Project project = UserProfile.INSTANCE.getProjectById(projectId);
                if (project != null) {
                    if (project.containsDevice(deviceId)) {
                        Device device = project.getDevice(deviceId);
                        for (MetaField metaField : device.getMetaFields()) {
                            if (metaField instanceof DeviceReferenceMetaField) {
                                sendAction(new GetDeviceReferenceMetaFieldAction(deviceId, metaField.getId()));
                            }
                        }

                        Widget widget = project.getWidgetByType(WidgetType.DEVICE_TILES);
                        if (widget == null) {
                            onProjectReady();
                            onDeviceReady();
                        } else {
                            sendAction(new GetWidgetAction(projectId, widget.getId()));
                        }
                    } else {
                        onProjectReady();
                        onDeviceReady();
                    }
                } else {
                    onProjectReady();
                    onDeviceReady();
                }
            }
        } else if (response instanceof GetWidgetResponse) {
            onProjectReady();
            onDeviceReady();
        }
    }

    /**
     * Reads the connection info only when no base SSID has been recorded yet, so a base network
     * captured earlier is not replaced by the board network.
     */
    protected void ensureWifiInfo() {
        if (baseSsid == null) {
            readWifiInfo();
        }
    }

    /**
     * Code 100 matches both permission requests. Because they list coarse and fine location in
     * opposite orders, a grant at either index of a two-element result counts. The scan then
     * restarts with a fresh retry count.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 100) {
            if ((grantResults.length > 0) && ((grantResults[0] == PackageManager.PERMISSION_GRANTED) ||
                    ((grantResults.length == 2) && (grantResults[1] == PackageManager.PERMISSION_GRANTED)))) {
                scanRetries = 0;
                wifiManager.startScan();

                ensureWifiInfo();
            }
        }
    }

    /**
     * Code 200 is the return from location settings; the board connection starts only if location
     * is now enabled.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 200) {
            if (isLocationEnabled()) {
                connectToDeviceWifi();
            }
        }
    }

    /**
     * The old dialog is removed in the same transaction, so at most one "message_dialog" is shown.
     */
    protected void showMessageDialog(String message) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        Fragment prev = fm.findFragmentByTag("message_dialog");
        if (prev != null) {
            transaction.remove(prev);
        }
        MessageDialogFragment dialogFragment = MessageDialogFragment.newInstance(message);
        dialogFragment.show(transaction, "message_dialog");
    }

    /**
     * Forgets the board network before preferring the base network, so the phone does not rejoin
     * the board afterwards.
     */
    protected void cleanupWifiState() {
        removeHardwareNetwork();
        connectToBaseNetwork();
    }

    protected void resetScanCount() {
        scanRetries = 0;
    }

    /**
     * Turns Wi-Fi on and zeroes counters and flags before a new attempt. It leaves scanRetries and
     * pending tasks alone; use resetScanCount and resetWifiState for those.
     */
    protected void resetProvisionState() {
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }

        this.configRetries = 0;
        this.boardInfoRetries = 0;
        this.deviceSearchCount = 0;

        this.connectStartTime = 0;
        this.boardRequestInProgress = false;

        this.configInProgress = false;
        this.configDone = false;
    }

    /**
     * Returns true when location permission is missing and a rationale dialog or permission
     * request has been shown. It returns false when either permission is granted or the API level
     * is below 23.
     */
    protected boolean checkLocationPermissions() {
        if (Build.VERSION.SDK_INT >= 23) {
            int coarseResult = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
            int fineResult = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);

            if ((coarseResult == PackageManager.PERMISSION_GRANTED) || (fineResult == PackageManager.PERMISSION_GRANTED)) {
                return false;
            }

            if ((ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION)) ||
                    (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION))) {
                showPermissionDialog();
            } else {
                String[] permissions = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION};
                ActivityCompat.requestPermissions(this, permissions, 100);
            }
            return true;
        }
        return false;
    }

    /**
     * Also restores the five-rescan budget used by handleScanResults.
     */
    protected void startWifiScan() {
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }

        scanRetries = 0;
        wifiManager.startScan();
    }

    protected void showPermissionDialog() {
        FragmentManager fm = getSupportFragmentManager();
        Fragment dialog = fm.findFragmentByTag("ble_loc_perm");
        FragmentTransaction transaction = fm.beginTransaction();
        if (dialog != null) {
            transaction.remove(dialog);
        }
        ConfirmDialogFragment dialogFragment = ConfirmDialogFragment.newInstanceWithPositive("ble_loc_perm",
                getString(R.string.prompt_provisioning_perms), R.string.action_grant_permission);
        dialogFragment.show(transaction, "ble_loc_perm");
    }

    /**
     * "loc" opens location settings, with code 200 handled in onActivityResult. "ble_loc_perm"
     * requests both location permissions, with code 100 handled in onRequestPermissionsResult.
     */
    @Override
    public void onConfirmed(String tag) {
        if (TextUtils.equals(tag, "loc")) {
            Intent locSettings = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivityForResult(locSettings, 200);
        } else if (TextUtils.equals(tag, "ble_loc_perm")) {
            String[] permissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION};
            ActivityCompat.requestPermissions(this, permissions, 100);
        }
    }

    /**
     * Order matters: permission first, then location services on API 23+, since scans need both.
     * The scan list is copied so later scans do not change what the subclass received.
     */
    protected void checkWifiAndStart(String wifiSsid, boolean wifiSsidOpen) {
        if (checkLocationPermissions()) {
            showPermissionDialog();
            return;
        }
        if (Build.VERSION.SDK_INT >= 23) {
            if (!isLocationEnabled()) {
                showLocationDialog();
                return;
            }
        }

        startProvisioning(wifiSsid, wifiSsidOpen, new ArrayList<>(scanResults));
    }

    private void showLocationDialog() {
        FragmentManager fm = getSupportFragmentManager();
        Fragment dialog = fm.findFragmentByTag("loc");
        FragmentTransaction transaction = fm.beginTransaction();
        if (dialog != null) {
            transaction.remove(dialog);
        }
        ConfirmDialogFragment dialogFragment = ConfirmDialogFragment.newInstanceWithMessage("loc",
                getString(R.string.alert_wifi_location_enable));
        dialogFragment.show(transaction, "loc");
    }

    /**
     * Returns true when no LocationManager exists. Otherwise GPS or network location must be
     * enabled, and a provider is queried only if getAllProviders lists it.
     */
    private boolean isLocationEnabled() {
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return true;
        }
        List<String> providers = manager.getAllProviders();

        if (providers.contains(LocationManager.GPS_PROVIDER) &&
                manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            return true;
        }
        if (providers.contains(LocationManager.NETWORK_PROVIDER) &&
                manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            return true;
        }
        return false;
    }

    /**
     * Looks for a connected cellular network: among all networks from API 21, or the active one
     * before that. If found, provisioning finishes; otherwise connectBaseNetwork runs again in 20
     * s, so with no base SSID and no mobile data this check repeats every 20 s.
     */
    protected void waitForInternet() {
        boolean isConnected = false;
        if (Build.VERSION.SDK_INT >= 21) {
            Network[] networks = connectivityManager.getAllNetworks();
            if (networks != null) {
                for (Network network : networks) {
                    NetworkInfo netInfo = connectivityManager.getNetworkInfo(network);
                    if ((netInfo != null) && netInfo.isConnected()) {
                        if (Build.VERSION.SDK_INT >= 23) {
                            NetworkCapabilities nc = connectivityManager.getNetworkCapabilities(network);
                            if ((nc != null) && nc.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                                isConnected = true;
                                break;
                            }
                        } else {
                            if (netInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                                isConnected = true;
                                break;
                            }
                        }
                    }
                }
            }
        } else {
            NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
            if ((netInfo != null) && netInfo.isConnected()) {
                if (netInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    isConnected = true;
                }
            }
        }

        if (isConnected) {
            onProvisioningDone();
            requestDeviceList();
        } else {
            delayedHandler.postDelayed(connectBaseNetworkTask, 20000);
        }
    }

    /**
     * One-shot switch back, with no disconnect, reconnect or rescheduling. It returns at once when
     * the base network is current or being joined, and disables every other saved network so the
     * base one is chosen.
     */
    protected void connectToBaseNetwork() {
        if (baseSsid == null) {
            return;
        }
        List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
        int savedNetworkId = -1;
        if (configs != null) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo != null) {
                String ssid = wifiInfo.getSSID();

                if (TextUtils.equals(ssid, baseSsid) &&
                        isAssociatedState(wifiInfo.getSupplicantState())) {
                    // base network is the current one - do nothing
                    return;
                }
            }

            for (WifiConfiguration conf : configs) {
                // With networkId -1 the last matching configuration in the list wins; otherwise
                // only the recorded id matches, so a duplicate with the same SSID is disabled.
                if (TextUtils.equals(conf.SSID, baseSsid) &&
                        ((networkId == -1) || (networkId == conf.networkId))) {
                    savedNetworkId = conf.networkId;
                } else {
                    wifiManager.disableNetwork(conf.networkId);
                }
            }
        }
        if (savedNetworkId != -1) {
            wifiManager.enableNetwork(savedNetworkId, true);
        }
    }

    /**
     * Retrying variant of connectToBaseNetwork. It forces the switch with disconnect, enable and
     * reconnect, then checks again every 20 s until the base network is current, falling back to
     * waitForInternet when none is saved.
     */
    protected void connectBaseNetwork() {
        if (baseSsid == null) {
            waitForInternet();
            return;
        }
        List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
        int savedNetworkId = -1;
        if (configs != null) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo != null) {
                String ssid = wifiInfo.getSSID();

                if (TextUtils.equals(ssid, baseSsid) &&
                        isAssociatedState(wifiInfo.getSupplicantState())) {
                    // base network is the current one - do nothing
                    return;
                }
            }

            for (WifiConfiguration conf : configs) {
                if (TextUtils.equals(conf.SSID, baseSsid) &&
                        ((networkId == -1) || (networkId == conf.networkId))) {
                    savedNetworkId = conf.networkId;
                } else {
                    wifiManager.disableNetwork(conf.networkId);
                }
            }
        }
        if (savedNetworkId == -1) {
            // base network was not found - let's start from internet connection check
            waitForInternet();
        } else {
            // connect to the saved network
            wifiManager.disconnect();
            wifiManager.enableNetwork(savedNetworkId, true);
            wifiManager.reconnect();

            delayedHandler.postDelayed(connectBaseNetworkTask, 20000);
        }
    }

    /**
     * Removes only the first saved configuration whose SSID contains the board SSID; the substring
     * test covers the quoted form.
     */
    protected void removeHardwareNetwork() {
        // lets remove info about hardware network

        if (hardwareSsid != null) {
            List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
            if (configs != null) {
                for (WifiConfiguration conf : configs) {
                    if ((conf.SSID != null) && conf.SSID.contains(hardwareSsid)) {
                        wifiManager.removeNetwork(conf.networkId);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Joins the board's open network and disables every other saved network so the phone does not
     * switch away. The provision task is posted at 20 s and the connection check at 30 s.
     */
    protected void connectHardwareNetwork() {
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }

        List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
        int netId = -1;

        String name = String.format("\"%s\"", hardwareSsid);

        if (configs != null) {
            for (WifiConfiguration conf : configs) {
                if (TextUtils.equals(conf.SSID, name)) {
                    netId = conf.networkId;
                } else {
                    wifiManager.disableNetwork(conf.networkId);
                }
            }
        }

        if (netId == -1) {
            // No saved configuration exists, so an open network (KeyMgmt.NONE) is added;
            // addNetwork returns -1 when it fails.
            WifiConfiguration conf = new WifiConfiguration();
            conf.SSID = name;
            conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);

            int id = wifiManager.addNetwork(conf);
            if (id == -1) {
                showErrorDialog(getString(R.string.error_provisioning_not_found),
                        getString(R.string.prompt_device_not_found));
            } else {
                wifiManager.enableNetwork(id, true);

                startTime = System.currentTimeMillis();
                delayedHandler.postDelayed(wifiConnectCheckTask, 30000);
                delayedHandler.postDelayed(provisionTask, 20000);
            }
        } else {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            // Already on the board network with an active connection, so board info is requested 2
            // s later and the connect timers are cancelled.
            if (wifiInfo != null && wifiInfo.getNetworkId() == netId) {
                NetworkInfo info = NetworkUtils.getActiveNetworkInfo(connectivityManager);
                boolean isConnected = info != null && info.isConnected();

                if (isConnected) {
                    delayedHandler.postDelayed(boardInfoRequestTask, 2000);

                    delayedHandler.removeCallbacks(wifiConnectCheckTask);
                    delayedHandler.removeCallbacks(provisionTask);
                }
            } else {
                wifiManager.enableNetwork(netId, true);

                startTime = System.currentTimeMillis();
                delayedHandler.postDelayed(wifiConnectCheckTask, 30000);
                delayedHandler.postDelayed(provisionTask, 20000);
            }
        }
    }

    private String getGatewayIp() {
        DhcpInfo d = wifiManager.getDhcpInfo();
        String gateway = ipToString(d.gateway);
        if ("0.0.0.0".equals(gateway)) {
            gateway = "192.168.4.1";
        }
        return gateway;
    }

    /**
     * At most one board-info request at a time. Its result, or a null on failure, comes back as
     * handler message 100.
     */
    protected void requestBoardInfo() {
        if (boardRequestInProgress) {
            return;
        }
        boardRequestInProgress = true;

        BaseApplication app = (BaseApplication) getApplication();
        if (provisioningClient == null) {
            provisioningClient = ProvisioningClient.create(app, getGatewayIp());
        }
        boardInfoCall = provisioningClient.getBoardInfo();
        boardInfoCall.enqueue(new BoardInfoCallback(delayedHandler));
    }

    /**
     * Posts the target SSID without quotes, the password, device token, server host and both
     * ports, one request at a time. The reply comes back as handler message 101.
     */
    protected void sendWifiConfig(String password) {
        if (configInProgress) {
            return;
        }

        configInProgress = true;

        BaseApplication app = getZenbefenApp();
        if (provisioningClient == null) {
            provisioningClient = ProvisioningClient.create(app, getGatewayIp());
        }

        ServerHolder serverHolder = app.serverManager.getServerHolder();
        configCall = provisioningClient.postConfig(stripQuotes(wifiSsid), password, deviceToken,
                serverHolder.host, getProvisioningPort(), getServerPort());
        configCall.enqueue(new ConfigResponseCallback(delayedHandler));
    }

    protected String getProvisioningPort() {
        int port = 80;
        return String.valueOf(port);
    }

    /**
     * 9443 when HostNames.isLocalHost accepts the user's server, otherwise 443.
     */
    protected String getServerPort() {
        String userServer = getZenbefenApp().getCurrentUser().server;
        int port = HostNames.isLocalHost(userServer) ? 9443 : 443;
        return String.valueOf(port);
    }

    /**
     * configDone is cleared so a disconnect before the config reply is not taken as completion.
     */
    protected void onBoardInfoReceived(BoardInfo boardInfo) {
        this.boardInfo = boardInfo;
        this.configDone = false;

        sendWifiConfig(password);
    }

    /**
     * Handles network-state broadcasts and needs the connection info, an active network and an
     * SSID. The board SSID is matched by substring because getSSID may carry quotes.
     */
    private void onWifiStateChanged() {
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo == null) {
            return;
        }

        NetworkInfo info = NetworkUtils.getActiveNetworkInfo(connectivityManager);
        if (info == null) {
            return;
        }

        String wifi = wifiInfo.getSSID();
        if (wifi == null) {
            return;
        }

        if (NetworkUtils.isWifiConnected(info, wifiInfo)) {
            if (isWifiStage()) {
                if (hardwareSsid != null && ((wifi.contains(hardwareSsid) || wifi.equals(hardwareSsid)))) {
                    delayedHandler.removeCallbacks(wifiConnectCheckTask);
                    delayedHandler.removeCallbacks(provisionTask);

                    onWifiConnected();
                } else {
                    // In the Wi-Fi stage any other connected network is replaced with the board
                    // network.
                    connectHardwareNetwork();
                }
            } else if (isConfigStage()) {
                if (hardwareSsid != null && ((wifi.contains(hardwareSsid) || wifi.equals(hardwareSsid)))) {
                    // Still on the board network in the config stage, so the internet check
                    // restarts 2 s from now with a fresh 60 s window.
                    connectStartTime = System.currentTimeMillis();
                    delayedHandler.removeCallbacks(internetCheckTask);
                    delayedHandler.postDelayed(internetCheckTask, 2000);

                    delayedHandler.removeCallbacks(wifiConnectCheckTask);
                    delayedHandler.removeCallbacks(provisionTask);
                }
            } else if (isProvisionState()) {
                delayedHandler.removeCallbacks(internetCheckTask);

                onProvisioningDone();
                // Repeated broadcasts would otherwise each send a request; only the first one
                // starts the device search.
                if (deviceSearchCount == 0) {
                    requestDeviceList();
                }
            }
        } else {
            // A disconnect after a config reply in the config stage moves to the internet wait and
            // cancels any config call still pending.
            if (wifiInfo.getSupplicantState() == SupplicantState.DISCONNECTED) {
                if (isConfigStage() && configDone) {
                    waitForInternetConnection();
                    if (configCall != null) {
                        configCall.cancel();
                    }
                }
            }
        }
    }

    /**
     * The first check runs after the full 60 s; onResume reschedules it against the same deadline
     * after a pause.
     */
    protected void waitForInternetConnection() {
        onStopProvisioning();
        connectStartTime = System.currentTimeMillis();
        delayedHandler.postDelayed(internetCheckTask, 60000);
    }

    protected void requestDeviceList() {
        // Counts every request, whichever caller sends it, toward the limit of 20 checked in
        // deviceSearchTask.
        deviceSearchCount++;
        sendAction(new GetDevicesAction(projectId));
    }

    private void scheduleDeviceSearch() {
        if (!isActive()) {
            return;
        }

        delayedHandler.postDelayed(deviceSearchTask, 4000);
    }

    /**
     * Returns board info only on success; both results carry the project and device ids.
     */
    protected void finishWithResult() {
        if (success) {
            setResult(Activity.RESULT_OK, createResultIntent());
        } else {
            setResult(RESULT_CANCELED, createFailIntent());
        }
        finish();
    }

    protected Intent createResultIntent() {
        Intent intent = new Intent();
        intent.putExtra("projectId", projectId);
        intent.putExtra("deviceId", deviceId);
        intent.putExtra("hardwareInfo", boardInfo);
        return intent;
    }

    protected Intent createFailIntent() {
        Intent intent = new Intent();
        intent.putExtra("projectId", projectId);
        intent.putExtra("deviceId", deviceId);
        return intent;
    }

    /**
     * Every code except 1005, 1003 and 2003 counts as recoverable and leads to a reconnect in
     * onError.
     */
    protected static boolean isRecoverableError(int errorCode) {
        switch (errorCode) {
            case 1005:
            case 1003:
            case 2003:
                return false;
        }
        return true;
    }

    /**
     * Static and holding only the WeakHandler, so a late reply keeps no activity alive. The
     * handler is nulled after the first message, so each call delivers once.
     */
    private static final class BoardInfoCallback implements retrofit2.Callback<BoardInfo> {
        private WeakHandler handler;

        BoardInfoCallback(WeakHandler handler) {
            this.handler = handler;
        }

        @Override
        public void onResponse(Call<BoardInfo> call, Response<BoardInfo> response) {
            if (handler == null) {
                return;
            }

            Message msg = Message.obtain();
            msg.what = 100;
            // A non-success reply has a null body and takes the same retry path as a failure.
            msg.obj = response.body();

            handler.sendMessage(msg);
            handler = null;
        }

        @Override
        public void onFailure(Call<BoardInfo> call, Throwable t) {
            if (handler == null) {
                return;
            }

            Message msg = Message.obtain();
            msg.what = 100;

            handler.sendMessage(msg);
            handler = null;
        }
    }

    /**
     * Sends the HTTP status in arg1, or -1 on failure, which the handler counts as a failed
     * attempt and retries.
     */
    private static final class ConfigResponseCallback implements retrofit2.Callback<ConfigResponse> {
        private WeakHandler handler;

        ConfigResponseCallback(WeakHandler handler) {
            this.handler = handler;
        }

        @Override
        public void onResponse(Call<ConfigResponse> call, Response<ConfigResponse> response) {
            if (handler == null) {
                return;
            }

            Message msg = Message.obtain();
            msg.what = 101;
            msg.arg1 = response.code();

            handler.sendMessage(msg);
            handler = null;
        }

        @Override
        public void onFailure(Call<ConfigResponse> call, Throwable t) {
            if (handler == null) {
                return;
            }

            Message msg = Message.obtain();
            msg.what = 101;
            msg.arg1 = -1;

            handler.sendMessage(msg);
            handler = null;
        }
    }
}
