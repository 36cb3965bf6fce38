/*
 * Edits a Bluetooth widget by letting the user pick a BLE device and connect it through the
 * project's BleTransport, which comes from the bound communication service. A connect click first
 * checks location permission, then location services on API 23 and above, then opens a scan
 * dialog. onDeviceSelected connects the chosen address for the widget's target id. Results come
 * back as onError status codes and, for DfRobotTransport, through a GATT state listener posted to
 * a WeakHandler; a 3002 status stores the device address as the widget name. A receiver registered
 * between onResume and onPause dims the connect button and shows an error while the adapter is
 * off.
 */
package cc.zenbefen.export.activity.settings;

import android.Manifest;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cc.zenbefen.export.R;

import com.badoo.mobile.util.WeakHandler;
import com.zenbefen.android.activity.AbstractEditWidgetActivity;
import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.communication.transport.ble.BleTransport;
import com.zenbefen.android.communication.transport.ble.DfRobotTransport;
import com.zenbefen.android.communication.transport.ble.LightBlueBeanTransport;
import com.zenbefen.android.communication.transport.ble.gatt.GattEventListener;
import com.zenbefen.android.communication.transport.bluetooth.profile.BluetoothLinkType;
import com.zenbefen.android.fragment.ConfirmDialogFragment;
import com.zenbefen.android.fragment.picker.BleScanDialog;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.other.Bluetooth;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.styles.TextStyle;
import com.zenbefen.android.util.BluetoothDeviceNames;
import com.zenbefen.android.util.ServerErrorMessages;
import com.zenbefen.android.widget.ConnectBlock;
import com.zenbefen.android.widget.span.TypefaceSpan;
import com.zenbefen.android.widget.themed.ThemedTextView;

public final class BluetoothEditActivity extends AbstractEditWidgetActivity implements BleScanDialog.DeviceSelectedListener, ConfirmDialogFragment.ConfirmPositiveListener {

    /**
     * Extras "projId" and "id" carry only the ids; the widget itself is loaded again from them.
     */
    public static Intent createIntent(Context context, int projectId, Bluetooth widget) {
        Intent intent = new Intent(context, BluetoothEditActivity.class);
        intent.putExtra("projId", projectId);
        intent.putExtra("id", widget.getId());
        return intent;
    }

    private Bluetooth bluetoothWidget;
    private ConnectBlock connectBlock;

    private TextView connectedText;
    private TextView errorText;

    /**
     * Set in onServiceBound and cleared in onDestroy. It stays null until the service binds, and
     * until then updateConnectedState returns early.
     */
    private BleTransport bleConnection;
    /**
     * GATT state changes are posted through this handler, so onConnectionState runs on the thread
     * that created it rather than on the transport's callback thread.
     */
    private WeakHandler handler = new WeakHandler();

    /**
     * Dispatches by view id. The error text opens settings only for the Bluetooth-off error,
     * disconnect clears the stored device, and connect starts the permission and scan flow.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.text_error) {
                openBluetoothSettings();
            } else if (id == R.id.button_bluetooth_disconnect) {
                disconnectDevice();
            } else if (id == R.id.button_bluetooth_connect) {
                onConnectClick();
            }
        }
    };

    /**
     * STATE_TURNING_ON counts as enabled, so the UI unlocks as soon as the adapter starts up. Any
     * other state, including a missing extra (which defaults to STATE_OFF), takes the disabled
     * path.
     */
    private final BroadcastReceiver bluetoothStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF);
                if (state == BluetoothAdapter.STATE_ON || state == BluetoothAdapter.STATE_TURNING_ON) {
                    onBluetoothEnabled();
                } else {
                    onBluetoothDisabled();
                }
            }
        }
    };
    /**
     * Follows whether the widget holds a device. It is set from the widget name on load, on a 3002
     * status and on disconnect.
     */
    private boolean connected = false;
    /**
     * Set when location permission is granted. onResume then runs checkLocationAndScan once and
     * clears the flag, so the scan starts after the permission dialog has closed.
     */
    private boolean permissionGranted = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new WeakHandler();
    }

    @Override
    protected WidgetType getWidgetType() {
        return WidgetType.BLUETOOTH;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_export_edit_bluetooth;
    }

    @Override
    protected void initScrollView() {
        super.initScrollView();

        this.connectBlock = (ConnectBlock) findViewById(R.id.layout_connect);
        connectBlock.findViewById(R.id.button_bluetooth_connect).setOnClickListener(clickListener);
        connectBlock.findViewById(R.id.button_bluetooth_disconnect).setOnClickListener(clickListener);

        this.connectedText = (TextView) findViewById(R.id.connected_text);
        this.errorText = (TextView) findViewById(R.id.text_error);
        errorText.setOnClickListener(clickListener);

        ((TextView) findViewById(R.id.block_title)).setText(R.string.prompt_title_bluetooth_device);
    }

    /**
     * Only state changes are used; the read, write and changed callbacks are ignored. Each state
     * is posted to the handler before onConnectionState updates any views.
     */
    private final GattEventListener transportListener = new GattEventListener() {
        @Override
        public void onStateChange(final int state) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onConnectionState(state);
                }
            });
        }

        @Override
        public void onRead(BluetoothGattCharacteristic characteristic) {
        }

        @Override
        public void onWrite(BluetoothGattCharacteristic characteristic) {
        }

        @Override
        public void onChanged(BluetoothGattCharacteristic characteristic) {
        }
    };


    /**
     * An empty widget name means no device is stored, so the connect block goes to state 0.
     * Otherwise the state comes from the transport's current device in updateConnectedState, which
     * does nothing until the service has bound.
     */
    @Override
    protected void onWidgetLoaded(Widget widget) {
        super.onWidgetLoaded(widget);
        bluetoothWidget = (Bluetooth) getWidget();

        if (TextUtils.isEmpty(bluetoothWidget.getName())) {
            connected = false;
            connectBlock.setState(0);
        } else {
            connected = true;
            updateConnectedState();
        }
    }

    /**
     * Needs both a bound transport and a stored name; if either is missing the view is left as it
     * is. A transport with no device puts the block in state 0 even though the widget still holds
     * a name.
     */
    private void updateConnectedState() {
        if (bleConnection == null || TextUtils.isEmpty(bluetoothWidget.getName())) {
            return;
        }

        BluetoothDevice device = bleConnection.getDevice();

        if (device == null) {
            connectBlock.setState(0);
        } else {
            connectBlock.setState(2);
            showConnectedName(BluetoothDeviceNames.getDeviceName(device));
        }
    }

    /**
     * Without a loaded project no transport is requested, so bleConnection stays null.
     */
    @Override
    protected void onServiceBound(CommunicationService.ServiceBinder binder) {
        if (project == null) {
            return;
        }

        this.bleConnection = binder.getBleTransport(project);

        if (bleConnection instanceof DfRobotTransport) {
            ((DfRobotTransport) bleConnection).addListener(transportListener);
        }

        updateConnectedState();
    }

    @SuppressLint("MissingPermission")
    @Override
    protected void onResume() {
        super.onResume();

        // The adapter counts as off when it is missing, disabled or in a state other than ON or
        // TURNING_ON. The UI is set to match before the receiver starts following changes.
        final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled() || (adapter.getState() != BluetoothAdapter.STATE_ON && adapter.getState() != BluetoothAdapter.STATE_TURNING_ON)) {
            onBluetoothDisabled();
        } else {
            onBluetoothEnabled();
        }

        registerReceiver(bluetoothStateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));

        // A grant recorded in onRequestPermissionsResult is acted on here, once the activity is
        // back in the foreground.
        if (permissionGranted) {
            checkLocationAndScan();
            permissionGranted = false;
        }

        // The listener is attached on each resume and removed in onPause, so GATT state changes
        // reach the UI only while the screen is in the foreground.
        if (bleConnection != null && bleConnection instanceof DfRobotTransport) {
            ((DfRobotTransport) bleConnection).addListener(transportListener);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Paired with the registration in onResume, so each resume cycle registers the receiver
        // once and unregisters it once.
        unregisterReceiver(bluetoothStateReceiver);

        if (bleConnection != null && bleConnection instanceof DfRobotTransport) {
            ((DfRobotTransport) bleConnection).removeListener(transportListener);
        }
    }

    /**
     * Nothing to apply here, because the widget name is set directly on connect and disconnect.
     */
    @Override
    protected void applyChanges() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        bleConnection = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Coming back from location settings opens the scan dialog only if a GPS or network
        // provider is now on.
        if (requestCode == REQUEST_LOCATION && isLocationEnabled()) {
            showScanDialog();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // With one result, that permission must be granted. With two results, both fine and coarse
        // must be granted. Any other length, including empty, leaves permissionGranted unchanged.
        if (requestCode == REQUEST_LOCATION_PERMISSION) {
            if (grantResults.length == 1) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    permissionGranted = true;
                }
            } else if (grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                permissionGranted = true;
            }
        }
    }

    private static final String LOCATION_SERVICE_TAG = "ble_loc";
    private static final String LOCATION_PERMISSION_TAG = "ble_loc_perm";

    @Override
    public void onConfirmed(String tag) {
        // LOCATION_SERVICE_TAG opens the system location settings with REQUEST_LOCATION, and the
        // return from there is checked in onActivityResult. LOCATION_PERMISSION_TAG asks for both
        // location permissions.
        if (TextUtils.equals(tag, LOCATION_SERVICE_TAG)) {
            startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), BluetoothEditActivity.REQUEST_LOCATION);
        } else if (TextUtils.equals(tag, LOCATION_PERMISSION_TAG)) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_LOCATION_PERMISSION);
        }
    }

    public void onConnectClick() {
        // While the Bluetooth-off error is shown its tag is set, so connect clicks do nothing.
        // Connection errors clear the tag and so do not block a retry.
        if (errorText.getVisibility() == View.VISIBLE && errorText.getTag() != null) {
            return;
        }

        boolean fineDenied = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED;
        boolean coarseDenied = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED;

        // Permission is requested only when both fine and coarse are denied; holding either one is
        // enough to continue to the location check.
        if (fineDenied && coarseDenied) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION) || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                showLocationPermissionDialog();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, BluetoothEditActivity.REQUEST_LOCATION_PERMISSION);
            }
        } else {
            checkLocationAndScan();
        }
    }

    private void showLocationPermissionDialog() {
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentByTag(LOCATION_PERMISSION_TAG);

        FragmentTransaction ft = fm.beginTransaction();
        if (fragment != null) {
            ft.remove(fragment);
        }

        ConfirmDialogFragment dialogFragment = ConfirmDialogFragment.newInstanceWithPositive(LOCATION_PERMISSION_TAG, getString(R.string.prompt_ble_location_permission), R.string.action_grant_permission);
        dialogFragment.show(ft, LOCATION_PERMISSION_TAG);
    }

    private void checkLocationAndScan() {
        // Location services are checked only from API 23; earlier versions go straight to the scan
        // dialog.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !isLocationEnabled()) {
            showLocationDialog();
        } else {
            showScanDialog();
        }
    }

    /**
     * Request codes for the location settings screen and the location permission request.
     */
    private static final int REQUEST_LOCATION = 200;
    private static final int REQUEST_LOCATION_PERMISSION = 100;

    /**
     * Builds the text from prompt_twitter_connected around "#name", upper-cased when the user-name
     * style asks for it. Only the first occurrence of that value is styled: it always gets the
     * user-name color, a relative size when the sizes differ, and a typeface when the font name
     * differs.
     */
    private void showConnectedName(String name) {
        final AppTheme theme = getAppTheme();

        TextStyle style = theme.getTextStyle(theme.widgetSettings.twitter.getUserNameTextStyle());
        TextStyle otherStyle = theme.getTextStyle(theme.widgetSettings.twitter.getConnectedTextStyle());

        ThemedTextView.applyStyle(connectedText, theme, otherStyle);

        String value = style.isUppercase() ? "#" + name.toUpperCase() : "#" + name;

        String fullText = getString(R.string.prompt_twitter_connected, value);
        SpannableStringBuilder sb = new SpannableStringBuilder(fullText);
        int beginSpan = fullText.indexOf(value);
        int endSpan = beginSpan + value.length();
        sb.setSpan(new ForegroundColorSpan(theme.parseColor(style)), beginSpan, endSpan, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        if (otherStyle.getSize() != style.getSize()) {
            // For a user-name size of 18 over a connected-text size of 12, the proportion is 1.5.
            // The 1.0f factor forces floating-point division if the sizes are integers.
            float proportion = style.getSize() * 1.0f / otherStyle.getSize();
            sb.setSpan(new RelativeSizeSpan(proportion), beginSpan, endSpan, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }

        if (style.getFontName() != null && !TextUtils.equals(otherStyle.getFontName(), style.getFontName())) {
            Typeface typeface = ThemeManager.getInstance().loadTypeface(this, style.getFont(theme));
            TypefaceSpan typefaceSpan = new TypefaceSpan(typeface);
            sb.setSpan(typefaceSpan, beginSpan, endSpan, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }

        connectedText.setText(sb);
    }

    private static final String BLE_SCAN_DIALOG_TAG = "bluetooth_scan";

    private void showScanDialog() {
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentByTag(BLE_SCAN_DIALOG_TAG);

        FragmentTransaction ft = fm.beginTransaction();
        if (fragment != null) {
            ft.remove(fragment);
        }

        // The scan dialog gets BLE_LIGHTBLUEBIN when LightBlueBeanTransport.hasLightBlueBean holds
        // for the project, and BLE_RAW otherwise or without a project.
        BluetoothLinkType linkType = BluetoothLinkType.BLE_RAW;
        if (project != null && LightBlueBeanTransport.hasLightBlueBean(project)) {
            linkType = BluetoothLinkType.BLE_LIGHTBLUEBIN;
        }

        BleScanDialog dialogFragment = BleScanDialog.newInstance(linkType);
        dialogFragment.show(ft, BLE_SCAN_DIALOG_TAG);
    }

    @Override
    public void onDeviceSelected(BluetoothDevice device) {
        if (bleConnection.getDevice() != null) {
            bleConnection.disconnect();
        }
        bleConnection.connect(project, device.getAddress(), bluetoothWidget.getTargetId());
        showConnecting();
    }

    private static final String LOCATION_TAG = "location";

    private void showLocationDialog() {
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentByTag(LOCATION_TAG);

        FragmentTransaction ft = fm.beginTransaction();
        if (fragment != null) {
            ft.remove(fragment);
        }

        // The dialog carries LOCATION_SERVICE_TAG, which onConfirmed compares, while the fragment
        // manager finds it under LOCATION_TAG.
        ConfirmDialogFragment dialogFragment = ConfirmDialogFragment.newInstanceWithMessage(LOCATION_SERVICE_TAG, getString(R.string.alert_ble_enable_location_message));
        dialogFragment.show(ft, LOCATION_TAG);
    }

    /**
     * Enabled means the GPS or the network provider is on; a missing LocationManager counts as
     * disabled.
     */
    private boolean isLocationEnabled() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return false;
        }
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            return true;
        } else {
            return false;
        }
    }

    private void openBluetoothSettings() {
        // The tag holds the string resource id of the shown error, and only the Bluetooth-off
        // error leads to Bluetooth settings.
        Integer val = (Integer) errorText.getTag();
        if (val != null && val == R.string.error_bluetooth_off) {
            startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
        }
    }

    /**
     * Clears the stored name as well as the link, so a later load treats the widget as having no
     * device.
     */
    private void disconnectDevice() {
        bleConnection.disconnect();
        bluetoothWidget.setName(null);
        connected = false;
        connectBlock.setState(0);
    }

    private void onBluetoothEnabled() {
        // Clearing the tag, not only hiding the text, is what lets onConnectClick accept clicks
        // again.
        connectBlock.setState(0);

        View button = connectBlock.findViewById(R.id.button_bluetooth_connect);
        button.setAlpha(1.0f);

        errorText.setVisibility(View.GONE);
        errorText.setTag(null);
    }

    private void onBluetoothDisabled() {
        connectBlock.setState(0);

        View button = connectBlock.findViewById(R.id.button_bluetooth_connect);
        button.setAlpha(0.5f);

        errorText.setText(R.string.error_bluetooth_off);
        errorText.setVisibility(View.VISIBLE);
        errorText.setTag(R.string.error_bluetooth_off);
    }

    /**
     * Codes -1 and 3003 get the generic connect error. Any other code is looked up in
     * ServerErrorMessages for this project and wrapped in format_ble_error. The stored device name
     * is cleared in both cases.
     */
    private void showBleError(short errorCode) {
        if (errorCode == -1 || errorCode == 3003) {
            errorText.setText(R.string.error_bluetooth_connect);
        } else {
            String serverErrorText = ServerErrorMessages.getErrorMessageForCode(getZenbefenApp(), projectId, errorCode);
            errorText.setText(getString(R.string.format_ble_error, serverErrorText));
        }

        errorText.setVisibility(View.VISIBLE);
        errorText.setTag(null);

        bluetoothWidget.setName(null);
        connectBlock.setState(0);
    }

    private void showConnecting() {
        connectBlock.setState(1, false);
    }

    private void showConnectFailure() {
        errorText.setText(R.string.error_bluetooth_connect);
        errorText.setVisibility(View.VISIBLE);
        errorText.setTag(null);

        connectBlock.setState(0);
    }

    @Override
    public void onError(int transportId, int transportKind, int statusCode) {
        // Only errors from transport kind 1 (BLE) and from this screen's own transport are
        // handled. All others are ignored.
        if (transportKind != 1) {
            return;
        }

        if (transportId != bleConnection.getTransportId()) {
            return;
        }

        // 3002: the device is connected and can be stored in the widget
        if (statusCode == 3002) {
            final BluetoothDevice bluetoothDevice = bleConnection.getDevice();
            // A 3002 status with no device on the transport is reported as a failure instead of
            // storing a name.
            if (bluetoothDevice != null) {
                bluetoothWidget.setName(bluetoothDevice.getAddress());
                connectBlock.setState(2);

                showConnectedName(BluetoothDeviceNames.getDeviceName(bluetoothDevice));
                errorText.setVisibility(View.GONE);
                connected = true;
            } else {
                showConnectFailure();
            }
        } else if (statusCode == 3003
                || statusCode == 2002
                || statusCode == 3004
                || statusCode == 3100) {
            showConnectFailure();
        } else {
            showBleError((short) statusCode);
        }
    }

    /**
     * Runs on the handler's thread. State 4 shows a failure and drops the link, state 3 shows the
     * connecting state, and state 7 shows a failure but keeps the link. Any other state changes
     * nothing.
     */
    protected void onConnectionState(int state) {
        if (state == 4) {
            showConnectFailure();

            bleConnection.disconnect();
        } else if (state == 3) {
            showConnecting();
        } else if (state == 7) {
            showConnectFailure();
        }
    }
}
