package cc.zenbefen.export.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.zenbefen.android.activity.WifiProvisioningActivity;
import com.zenbefen.android.communication.transport.http.response.BoardInfo;
import com.zenbefen.android.model.Device;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.action.device.GetProvisionTokenAction;
import com.zenbefen.android.model.protocol.response.GetProvisionTokenResponse;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.styles.ProvisioningStyle;
import com.zenbefen.android.widget.themed.PasswordThemedEditText;
import com.zenbefen.android.widget.themed.ThemedButton;
import com.zenbefen.android.widget.themed.ThemedCheckBox;
import com.zenbefen.android.widget.themed.ThemedTextView;

import java.util.HashMap;

import cc.zenbefen.export.R;
import cc.zenbefen.export.widget.SelectWiFiButton;

/**
 * The provisioning screen over the Wi-Fi flow of WifiProvisioningActivity. It walks through the
 * states below, one panel each: pick the home network and its password, put the device in setup
 * mode and pick its access point, then the core flow joins the device (3), sends the config (4)
 * and waits for the device online (5).
 * <p>
 * Several hooks carry the name of a private method of the core class, which they do not
 * override (private methods are not inherited): onAddEnergy() gives the contact URI for the help
 * button, showLocationDialog() the indicator colour, isLocationEnabled() whether boards are
 * verified, getGatewayIp() whether this run verifies the board, scheduleDeviceSearch() the icon
 * map for the device picker and onWifiStateChanged() the step after the device came online.
 */
public abstract class BaseProvisioningActivity extends WifiProvisioningActivity {

    protected static final int STATE_START = 0;
    protected static final int STATE_NETWORK = 1;
    protected static final int STATE_DEVICE = 2;
    protected static final int STATE_CONNECT = 3;
    protected static final int STATE_CONFIG = 4;
    protected static final int STATE_PROVISION = 5;
    protected static final int STATE_DONE = 6;
    protected static final int STATE_ERROR = 7;

    /**
     * Steps 1 to 5 show a counter in the header.
     */
    private static final int STEP_COUNT = 5;

    private static final int SCAN_REQUEST = 300;

    /**
     * The tile template of the device (add-tile mode), or null when the start intent names none.
     */
    protected Integer templateId;

    private int state = STATE_START;
    private boolean deviceSearch = false;
    private boolean waitingForToken = false;
    private boolean searching = false;
    private boolean interrupted = false;
    private String errorTitle;
    private String errorMessage;
    private int headerLayout = 0;

    private ViewGroup headerView;
    private ThemedTextView titleView;
    private ThemedTextView messageView;
    private View networkLayout;
    private SelectWiFiButton selectWiFiButton;
    private PasswordThemedEditText passwordInput;
    private View deviceLayout;
    private View indicatorView;
    private ThemedCheckBox indicatorCheck;
    private ProgressBar progressBar;
    private ThemedButton primaryButton;
    private ThemedButton helpButton;
    private ThemedButton cancelButton;

    /**
     * Reads the subclass's own saved values; it runs on every start, with a null bundle on the
     * first one.
     */
    protected abstract void restoreState(Bundle savedState);

    /**
     * The URI the help button opens on the error panel.
     */
    protected abstract String onAddEnergy();

    protected abstract String getIndicatorDescription();

    protected abstract String getIndicatorText();

    /**
     * The colour of the device indicator drawn on the device panel.
     */
    protected abstract int showLocationDialog();

    /**
     * Whether board verification is configured at all.
     */
    protected abstract boolean isLocationEnabled();

    /**
     * Whether this run checks the board it joined (see hasHardwareVersion).
     */
    protected abstract boolean getGatewayIp();

    /**
     * Runs once the device is online and the done panel is confirmed.
     */
    protected abstract void onWifiStateChanged();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isFinishing()) {
            return;
        }

        setContentView(R.layout.act_provisioning);
        enableBackNavigation();

        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("templateId")) {
            templateId = intent.getIntExtra("templateId", -1);
        }

        if (savedInstanceState != null) {
            state = savedInstanceState.getInt("provisioningState", STATE_START);
            password = savedInstanceState.getString("password");
            deviceSearch = savedInstanceState.getBoolean("deviceSearch", false);
            errorTitle = savedInstanceState.getString("errorTitle");
            errorMessage = savedInstanceState.getString("errorMessage");
            // The flow stages cannot survive a restart, so they go back to the device panel.
            if (state >= STATE_CONNECT && state <= STATE_PROVISION) {
                state = STATE_DEVICE;
            }
        }
        restoreState(savedInstanceState);

        headerView = findViewById(R.id.prov_layout_header);
        titleView = findViewById(R.id.prov_title);
        messageView = findViewById(R.id.prov_message);
        networkLayout = findViewById(R.id.prov_layout_network);
        selectWiFiButton = findViewById(R.id.prov_select_wifi);
        passwordInput = findViewById(R.id.prov_password);
        deviceLayout = findViewById(R.id.prov_layout_device);
        indicatorView = findViewById(R.id.prov_indicator);
        indicatorCheck = findViewById(R.id.prov_indicator_check);
        progressBar = findViewById(R.id.prov_progress);
        primaryButton = findViewById(R.id.prov_action_primary);
        helpButton = findViewById(R.id.prov_action_help);
        cancelButton = findViewById(R.id.prov_action_cancel);

        ((ThemedTextView) findViewById(R.id.prov_indicator_text)).setText(getIndicatorText());
        ((ThemedTextView) findViewById(R.id.prov_indicator_description)).setText(getIndicatorDescription());

        GradientDrawable indicator = new GradientDrawable();
        indicator.setShape(GradientDrawable.OVAL);
        indicator.setColor(showLocationDialog());
        indicatorView.setBackground(indicator);

        selectWiFiButton.setHint(getString(R.string.prov_hint_select_wifi));
        selectWiFiButton.setSsid(stripQuotes(wifiSsid));
        selectWiFiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickNetwork(false);
            }
        });
        if (password != null) {
            passwordInput.setText(password);
        }

        indicatorCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                primaryButton.setEnabled(isChecked);
            }
        });

        primaryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPrimaryClicked();
            }
        });
        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openHelp();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCancelClicked();
            }
        });

        // A new device gets its id and token from the server before the phone leaves its network.
        if (deviceToken == null) {
            requestProvisionToken();
        }

        updateStateUi();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("provisioningState", state);
        outState.putString("password", password);
        outState.putBoolean("deviceSearch", deviceSearch);
        outState.putString("errorTitle", errorTitle);
        outState.putString("errorMessage", errorMessage);
    }

    @Override
    protected void applyTheme() {
        super.applyTheme();
        if (titleView == null) {
            return;
        }

        AppTheme appTheme = getAppTheme();
        ProvisioningStyle style = appTheme.provisioning;
        findViewById(R.id.prov_layout_top).setBackground(style.getBackgroundDrawable(appTheme));

        ThemedTextView.applyStyle((ThemedTextView) findViewById(R.id.prov_indicator_text), appTheme,
                appTheme.getTextStyle(style.getMessageTextStyle()));
        ThemedTextView.applyStyle((ThemedTextView) findViewById(R.id.prov_indicator_description), appTheme,
                appTheme.getTextStyle(style.getMessageTextStyle()));
        ThemedTextView.applyStyle(helpButton, appTheme, appTheme.getTextStyle(style.getHelpButtonTextStyle()));
        ThemedTextView.applyStyle(cancelButton, appTheme, appTheme.getTextStyle(style.getCancelButtonTextStyle()));
        progressBar.getIndeterminateDrawable().setColorFilter(appTheme.getPrimaryColor(), PorterDuff.Mode.SRC_ATOP);

        updateStateUi();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // onPause stopped every pending task of the flow, so an interrupted stage starts again.
        if (interrupted) {
            interrupted = false;
            if (state == STATE_CONNECT || state == STATE_CONFIG) {
                startHardwareConnect();
            } else if (state == STATE_PROVISION && searching) {
                requestDeviceList();
            }
        }
    }

    @Override
    protected void onPause() {
        interrupted = isActive();
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        onCancelClicked();
    }

    // ------------------------------------------------------------------ core flow hooks

    @Override
    protected void onProvisioningDone() {
        // The phone is online again; the device list is polled next.
        searching = true;
        setState(STATE_PROVISION);
    }

    @Override
    protected boolean isWifiStage() {
        return state == STATE_CONNECT;
    }

    @Override
    protected boolean isConfigStage() {
        return state == STATE_CONFIG;
    }

    @Override
    protected boolean isActive() {
        return state >= STATE_CONNECT && state <= STATE_PROVISION;
    }

    @Override
    protected boolean isProvisionState() {
        return state == STATE_PROVISION;
    }

    /**
     * Back from the location settings with location on: the picker that asked is opened again.
     */
    @Override
    protected void connectToDeviceWifi() {
        pickNetwork(deviceSearch);
    }

    @Override
    protected void onWifiConnected() {
        requestBoardInfo();
    }

    @Override
    protected void onBoardInfoReceived(BoardInfo boardInfo) {
        setState(STATE_CONFIG);
        super.onBoardInfoReceived(boardInfo);
    }

    /**
     * The config reply came (or the retries ran out): the phone leaves the device's network and
     * goes back to its own.
     */
    @Override
    protected void onStopProvisioning() {
        searching = false;
        setState(STATE_PROVISION);
        cleanupWifiState();
    }

    @Override
    protected void onProjectReady() {
        success = true;
    }

    @Override
    protected void onDeviceReady() {
        resetWifiState();
        searching = false;
        setState(STATE_DONE);
    }

    @Override
    protected void showErrorDialog(String title, String message) {
        resetWifiState();
        if (state >= STATE_CONNECT && state <= STATE_PROVISION) {
            cleanupWifiState();
        }
        errorTitle = title;
        errorMessage = message;
        waitingForToken = false;
        searching = false;
        setState(STATE_ERROR);
    }

    /**
     * With board verification on for this run, a board also needs a hardware version; otherwise
     * any board that answers is taken.
     */
    @Override
    protected boolean hasHardwareVersion(BoardInfo boardInfo) {
        return !getGatewayIp() || super.hasHardwareVersion(boardInfo);
    }

    /**
     * Icons per device network name for the device picker; this screen has no rules of its own.
     */
    protected HashMap<String, String> scheduleDeviceSearch() {
        return null;
    }

    /**
     * SSID prefixes of device networks, listed first in the device picker.
     */
    protected String[] getLookupNames() {
        return getResources().getStringArray(R.array.prov_lookup_names);
    }

    protected boolean isAddTileMode() {
        Intent intent = getIntent();
        return intent != null && intent.getBooleanExtra("addTile", false);
    }

    /**
     * Starts over for one more device on the same network: the home network and its password are
     * kept, the device panel shows again and a new device is registered.
     */
    protected void addAnotherDevice() {
        resetWifiState();
        resetProvisionState();
        resetScanCount();

        deviceId = -1;
        deviceToken = null;
        boardInfo = null;
        hardwareSsid = null;
        success = false;
        deviceProvisioned = false;
        searching = false;
        waitingForToken = false;

        ensureWifiInfo();
        requestProvisionToken();
        indicatorCheck.setChecked(false);
        setState(STATE_DEVICE);
    }

    /**
     * The header for a state: the counter and an icon, in the header layout of this class.
     */
    protected void updateHeaderForStep(int state, AppTheme theme, ProvisioningStyle style) {
        switchHeaderLayout(R.layout.act_provisioning_header);

        ThemedTextView stepView = headerView.findViewById(R.id.prov_step);
        ImageView iconView = headerView.findViewById(R.id.prov_header_icon);
        if (stepView == null || iconView == null) {
            return;
        }

        if (state >= STATE_NETWORK && state <= STATE_PROVISION) {
            stepView.setVisibility(View.VISIBLE);
            stepView.setText(getString(R.string.prov_format_step, state, STEP_COUNT));
            ThemedTextView.applyStyle(stepView, theme, theme.getTextStyle(style.getStepTextStyle()));
            stepView.setTextColor(theme.parseColor(style.getStepColor()));
        } else {
            stepView.setVisibility(View.GONE);
        }

        int iconColor;
        if (state == STATE_ERROR) {
            iconView.setImageResource(R.drawable.icn_alert);
            iconColor = style.getErrorColor();
        } else if (state == STATE_DONE) {
            iconView.setImageResource(R.drawable.icn_connected_provision);
            iconColor = style.getSuccessColor();
        } else if (state == STATE_DEVICE || state == STATE_CONNECT) {
            iconView.setImageResource(R.drawable.icn_generic);
            iconColor = style.getIconColor();
        } else {
            iconView.setImageResource(R.drawable.icn_wifi_full);
            iconColor = style.getIconColor();
        }
        iconView.setColorFilter(theme.parseColor(iconColor), PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * Puts the given layout in the header, unless it is there already.
     */
    protected void switchHeaderLayout(int layoutId) {
        if (headerLayout == layoutId) {
            return;
        }
        headerLayout = layoutId;
        headerView.removeAllViews();
        LayoutInflater.from(this).inflate(layoutId, headerView, true);
    }

    @Override
    public void onServerResponse(ServerResponse response) {
        super.onServerResponse(response);

        if (response instanceof GetProvisionTokenResponse) {
            GetProvisionTokenResponse tokenResponse = (GetProvisionTokenResponse) response;
            if (tokenResponse.isSuccess() && tokenResponse.getToken() != null) {
                deviceId = tokenResponse.getDeviceId();
                deviceToken = tokenResponse.getToken();
                if (waitingForToken) {
                    waitingForToken = false;
                    startHardwareConnect();
                }
            } else if (waitingForToken) {
                showErrorDialog(getString(R.string.prov_error_token), getString(R.string.prov_prompt_token));
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == SCAN_REQUEST && resultCode == RESULT_OK && data != null) {
            String ssid = data.getStringExtra("ssid");
            if (TextUtils.isEmpty(ssid)) {
                return;
            }
            if (deviceSearch) {
                hardwareSsid = ssid;
                startHardwareConnect();
            } else {
                wifiSsid = ssid;
                wifiSsidOpen = data.getBooleanExtra("open", false);
                selectWiFiButton.setSsid(ssid);
            }
        }
    }

    // ------------------------------------------------------------------ screen

    private void onPrimaryClicked() {
        switch (state) {
            case STATE_START:
                setState(STATE_NETWORK);
                break;
            case STATE_NETWORK:
                if (TextUtils.isEmpty(wifiSsid)) {
                    selectWiFiButton.initView();
                    Toast.makeText(this, R.string.prov_error_no_network, Toast.LENGTH_SHORT).show();
                    return;
                }
                password = passwordInput.getText() == null ? "" : passwordInput.getText().toString();
                setState(STATE_DEVICE);
                break;
            case STATE_DEVICE:
                pickNetwork(true);
                break;
            case STATE_DONE:
                onWifiStateChanged();
                break;
            case STATE_ERROR:
                resetProvisionState();
                resetScanCount();
                setState(STATE_DEVICE);
                break;
        }
    }

    private void onCancelClicked() {
        if (isActive()) {
            resetWifiState();
            cleanupWifiState();
        }
        finishWithResult();
    }

    private void openHelp() {
        String uri = onAddEnergy();
        if (TextUtils.isEmpty(uri)) {
            return;
        }
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
        } catch (ActivityNotFoundException e) {
            showMessageDialog(uri);
        }
    }

    /**
     * Opens the home-network picker, or the device picker when deviceSearch is set, after the
     * location checks. The flag travels to startProvisioning as its second argument.
     */
    private void pickNetwork(boolean deviceSearch) {
        this.deviceSearch = deviceSearch;
        checkWifiAndStart(wifiSsid, deviceSearch);
    }

    private void requestProvisionToken() {
        sendAction(new GetProvisionTokenAction(projectId, new Device()));
    }

    private void startHardwareConnect() {
        if (deviceToken == null) {
            waitingForToken = true;
            requestProvisionToken();
            return;
        }
        resetWifiState();
        resetProvisionState();
        resetScanCount();
        setState(STATE_CONNECT);
        connectHardwareNetwork();
    }

    private void setState(int state) {
        this.state = state;
        updateStateUi();
    }

    private void updateStateUi() {
        if (titleView == null) {
            return;
        }
        AppTheme appTheme = getAppTheme();
        ProvisioningStyle style = appTheme.provisioning;

        updateHeaderForStep(state, appTheme, style);

        String home = stripQuotes(wifiSsid);
        String title;
        String message;
        switch (state) {
            case STATE_START:
                title = getString(R.string.prov_title_start);
                message = getString(R.string.prov_message_start);
                break;
            case STATE_NETWORK:
                title = getString(R.string.prov_title_network);
                message = getString(R.string.prov_message_network);
                break;
            case STATE_DEVICE:
                title = getString(R.string.prov_title_device);
                message = null;
                break;
            case STATE_CONNECT:
                title = getString(R.string.prov_title_connect);
                message = getString(R.string.prov_message_connect, stripQuotes(hardwareSsid));
                break;
            case STATE_CONFIG:
                title = getString(R.string.prov_title_config);
                message = getString(R.string.prov_message_config, home);
                break;
            case STATE_PROVISION:
                title = getString(R.string.prov_title_provision);
                message = getString(searching ? R.string.prov_message_provision_search
                        : R.string.prov_message_provision_reconnect);
                break;
            case STATE_DONE:
                title = getString(R.string.prov_title_done);
                message = getString(R.string.prov_message_done, home);
                break;
            default:
                title = errorTitle;
                message = errorMessage;
                break;
        }
        titleView.setText(title);
        messageView.setText(message);
        messageView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);

        if (state == STATE_START) {
            ThemedTextView.applyStyle(titleView, appTheme, appTheme.getTextStyle(style.getStartTitleTextStyle()));
            ThemedTextView.applyStyle(messageView, appTheme, appTheme.getTextStyle(style.getStartMessageTextStyle()));
        } else if (state == STATE_ERROR) {
            ThemedTextView.applyStyle(titleView, appTheme, appTheme.getTextStyle(style.getErrorTextStyle()));
            titleView.setTextColor(appTheme.parseColor(style.getErrorColor()));
            ThemedTextView.applyStyle(messageView, appTheme, appTheme.getTextStyle(style.getMessageTextStyle()));
        } else {
            ThemedTextView.applyStyle(titleView, appTheme, appTheme.getTextStyle(style.getTitleTextStyle()));
            ThemedTextView.applyStyle(messageView, appTheme, appTheme.getTextStyle(style.getMessageTextStyle()));
        }

        networkLayout.setVisibility(state == STATE_NETWORK ? View.VISIBLE : View.GONE);
        deviceLayout.setVisibility(state == STATE_DEVICE ? View.VISIBLE : View.GONE);
        progressBar.setVisibility(isActive() ? View.VISIBLE : View.GONE);
        helpButton.setVisibility(state == STATE_ERROR ? View.VISIBLE : View.GONE);

        primaryButton.setVisibility(isActive() ? View.GONE : View.VISIBLE);
        primaryButton.setEnabled(state != STATE_DEVICE || indicatorCheck.isChecked());
        switch (state) {
            case STATE_DEVICE:
                primaryButton.setText(R.string.prov_action_choose_device);
                break;
            case STATE_DONE:
                primaryButton.setText(R.string.action_continue);
                break;
            case STATE_ERROR:
                primaryButton.setText(R.string.prov_action_retry);
                break;
            default:
                primaryButton.setText(R.string.action_continue);
                break;
        }
        cancelButton.setVisibility(state == STATE_DONE ? View.GONE : View.VISIBLE);
    }
}
