/*
 * Lets the user pick a Bluetooth device for a serial widget and keeps the device's address as the
 * widget's name. A connect click first checks the location permission, then on API 23 and above
 * checks that location is switched on, and only then opens the scan dialog. The chosen device
 * comes back in onDeviceSelected. Confirm dialogs report back to onConfirmed by their tag, and
 * permission and settings results arrive in onRequestPermissionsResult and onActivityResult. While
 * the activity is resumed, a broadcast receiver switches the view between the stored device and a
 * Bluetooth-off error, and the error text's tag records that this error is shown. applyChanges
 * starts or stops the project's Bluetooth transport, obtained when the communication service
 * binds, so that it matches whether a device name is stored.
 */
package cc.zenbefen.export.activity.settings;

import android.Manifest;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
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

import com.zenbefen.android.activity.AbstractEditWidgetActivity;
import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.communication.transport.bluetooth.connection.BluetoothTransport;
import com.zenbefen.android.fragment.ConfirmDialogFragment;
import com.zenbefen.android.fragment.picker.BluetoothScanDialog;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.protocol.action.project.ActivateAction;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.other.BluetoothSerial;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.styles.TextStyle;
import com.zenbefen.android.util.BluetoothDeviceNames;
import com.zenbefen.android.util.DimensionUtils;
import com.zenbefen.android.widget.ConnectBlock;
import com.zenbefen.android.widget.span.TypefaceSpan;
import com.zenbefen.android.widget.themed.ThemedButton;
import com.zenbefen.android.widget.themed.ThemedTextView;

/**
 * The BT edit activity
 *
 */
public final class BluetoothSerialEditActivity extends AbstractEditWidgetActivity implements BluetoothScanDialog.DeviceSelectedListener, ConfirmDialogFragment.ConfirmPositiveListener {

    /**
     * Dispatches on view id: the error text opens Bluetooth settings, the disconnect button clears
     * the device, and the connect button starts the permission, location and scan flow; any other
     * id does nothing.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.text_error) {
                openBluetoothSettings();
            } else if (id == R.id.button_bluetooth_disconnect) {
                disconnect();
            } else if (id == R.id.button_bluetooth_connect) {
                onConnectClick();
            }
        }
    };
    /**
     * Keeps the view in step with adapter changes while resumed. STATE_ON and STATE_TURNING_ON
     * both count as available, so an adapter that is still turning on already clears the error. A
     * missing EXTRA_STATE defaults to STATE_OFF and shows the error.
     */
    private final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF);
                if (state == BluetoothAdapter.STATE_ON || state == BluetoothAdapter.STATE_TURNING_ON) {
                    showDisconnected();
                } else {
                    showBluetoothOff();
                }
            }
        }
    };
    private ConnectBlock connectBlock;
    private TextView errorText;
    private TextView connectedText;
    /**
     * Set in onWidgetLoaded. Its name holds the selected device's address, or is empty or null
     * when no device is chosen; applyChanges and showDisconnected both read it.
     */
    private BluetoothSerial serial;
    /**
     * Null until the service binds for a loaded project, and null again after onDestroy;
     * applyChanges does nothing while it is null.
     */
    private BluetoothTransport transport;
    /**
     * Set by a granted permission result and consumed once in onResume, so each grant starts the
     * scan flow only once.
     */
    private boolean permissionGranted = false;

    /**
     * Only the widget id (as "id") and energy (as "projId") travel in the intent; the serial
     * object itself is not put in it.
     */
    public static Intent createIntent(Context context, int energy, BluetoothSerial serial) {
        Intent intent = new Intent(context, BluetoothSerialEditActivity.class);
        intent.putExtra("projId", energy);
        intent.putExtra("id", serial.getId());
        return intent;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_export_edit_bluetooth;
    }

    @Override
    protected void initScrollView() {
        super.initScrollView();

        // Both connect-block buttons share clickListener, which tells them apart by id.
        connectBlock = findViewById(R.id.layout_connect);
        ThemedButton bluetoothConnect = connectBlock.findViewById(R.id.button_bluetooth_connect);
        bluetoothConnect.setText(R.string.action_connect_bluetooth);
        bluetoothConnect.setOnClickListener(clickListener);
        connectBlock.findViewById(R.id.button_bluetooth_disconnect).setOnClickListener(clickListener);

        connectedText = findViewById(R.id.connected_text);
        errorText = findViewById(R.id.text_error);
        errorText.setOnClickListener(clickListener);

        TextView title = findViewById(R.id.block_title);
        title.setText(R.string.prompt_title_bluetooth_device);
    }

    @Override
    protected void onWidgetLoaded(Widget typedEditWidget) {
        super.onWidgetLoaded(typedEditWidget);

        // Takes the widget from getWidget() rather than from the parameter.
        this.serial = (BluetoothSerial) getWidget();

        // With no stored name the block goes to state 0. A stored name is resolved for display
        // only when DimensionUtils.isBluetoothAvailable reports true.
        if (TextUtils.isEmpty(serial.getName())) {
            connectBlock.setState(0);
        } else {
            if (DimensionUtils.isBluetoothAvailable(this)) {
                showStoredDevice();
            }
        }
    }

    /**
     * Resolves the stored address through the default adapter to get a display name. Both branches
     * end in state 2, the same state onDeviceSelected sets.
     */
    private void showStoredDevice() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice bluetoothDevice = bluetoothAdapter.getRemoteDevice(serial.getName());
        if (bluetoothDevice != null) {
            showConnectedDevice(BluetoothDeviceNames.getDeviceName(bluetoothDevice));
            connectBlock.setState(2);
        } else {
            showConnectedDevice(serial.getName());
            connectBlock.setState(2);
        }
    }

    @Override
    protected void onServiceBound(CommunicationService.ServiceBinder binder) {
        // Without a project there is nothing to look the transport up by, so it stays null and
        // applyChanges becomes a no-op.
        if (this.project == null) {
            return;
        }

        this.transport = binder.getBluetoothTransport(project);
    }

    @Override
    protected void applyChanges() {
        if (transport == null || serial == null) {
            return;
        }
        // An empty name, as left by disconnect, stops a running transport. A stored name starts a
        // stopped transport with an ActivateAction for projectId. A transport already in the
        // wanted state is left alone.
        if (TextUtils.isEmpty(serial.getName())) {
            if (transport.running) {
                transport.disconnect();
            }
        } else {
            if (!transport.running) {
                transport.handleAction(new ActivateAction(projectId));
            }
        }
    }

    @SuppressLint("MissingPermission")
    @Override
    protected void onResume() {
        super.onResume();

        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // A null adapter, a disabled adapter, or one not in ON or TURNING_ON shows the off error;
        // otherwise the stored device or the empty state is shown. Changes after this point reach
        // the view through stateReceiver.
        if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled() || (bluetoothAdapter.getState() != BluetoothAdapter.STATE_ON && bluetoothAdapter.getState() != BluetoothAdapter.STATE_TURNING_ON)) {
            showBluetoothOff();
        } else {
            showDisconnected();
        }
        // Paired with unregisterReceiver in onPause, so the receiver is registered exactly once
        // per resume.
        registerReceiver(stateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));

        // The permission result arrives before the activity resumes, so the scan flow is started
        // here, where its dialogs are shown from a resumed activity.
        if (permissionGranted) {
            checkLocationAndScan();
            permissionGranted = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(stateReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.transport = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 200 is the request code onConfirmed uses to open location settings. The result code is
        // ignored; location is checked again directly, and the scan opens only if the user
        // switched location on.
        if (requestCode == 200) {
            if (isLocationEnabled()) {
                showScanDialog();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 100 matches both permission requests. Only the first result is checked, so a request for
        // fine and coarse location that grants fine and denies coarse still sets the flag.
        if (requestCode == 100) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                permissionGranted = true;
            }
        }
    }

    @Override
    protected WidgetType getWidgetType() {
        return WidgetType.BLUETOOTH_SERIAL;
    }

    @Override
    public void onConfirmed(String tag) {
        // These are the tags handed to ConfirmDialogFragment, not fragment tags; for example, the
        // "ble_loc" dialog is shown under the fragment tag "location".
        if (TextUtils.equals(tag, "ble_loc")) {
            startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 200);
        } else if (TextUtils.equals(tag, "ble_loc_perm")) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 100);
        }
    }

    /**
     * Returns early while the Bluetooth-off error is shown, because showBluetoothOff tags the
     * visible error text.
     */
    public void onConnectClick() {
        if (errorText.getVisibility() == View.VISIBLE) {
            if (errorText.getTag() != null) {
                return;
            }
        }

        // The decision rests on the coarse permission. If the system asks for a rationale, the
        // explanatory dialog is shown; otherwise the permission is requested at once. When the
        // permission is held, the flow goes straight to the location check.
        boolean showEducational = (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED);
        if (showEducational) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                showLocationPermissionDialog();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 100);
            }
        } else {
            checkLocationAndScan();
        }
    }

    /**
     * Removing an earlier fragment in the same transaction leaves only one dialog with this tag.
     * Its positive button returns through onConfirmed with "ble_loc_perm".
     */
    private void showLocationPermissionDialog() {
        FragmentManager fm = getSupportFragmentManager();
        Fragment prev = fm.findFragmentByTag("ble_loc_perm");
        FragmentTransaction ft = fm.beginTransaction();
        if (prev != null) {
            ft.remove(prev);
        }

        ConfirmDialogFragment.newInstanceWithPositive("ble_loc_perm", getString(R.string.prompt_ble_location_permission), R.string.action_grant_permission)
                .show(ft, "ble_loc_perm");
    }

    private void checkLocationAndScan() {
        // Below API 23 the location-enabled check is skipped and the scan opens directly.
        if (Build.VERSION.SDK_INT >= 23 && !isLocationEnabled()) {
            showLocationEnableDialog();
        } else {
            showScanDialog();
        }
    }

    /**
     * Builds the connected prompt and styles only the "#"-prefixed name inside it, using the
     * theme's twitter user-name and connected text styles. For example, with name "dev" and an
     * uppercase user-name style, the name becomes "#DEV"; if the prompt formatted to "Connected as
     * #DEV", start would be 13 and end 17.
     */
    private void showConnectedDevice(String name) {
        AppTheme appTheme = getAppTheme();
        TextStyle userNameStyle = appTheme.getTextStyle(appTheme.widgetSettings.twitter.getUserNameTextStyle());
        TextStyle connectedStyle = appTheme.getTextStyle(appTheme.widgetSettings.twitter.getConnectedTextStyle());

        ThemedTextView.applyStyle(connectedText, appTheme, connectedStyle);

        // Uppercasing happens before formatting, so indexOf finds the name exactly as it appears
        // in the prompt.
        CharSequence userName = userNameStyle.isUppercase() ? ("#" + name).toUpperCase() : ("#" + name);
        String connected = getString(R.string.prompt_twitter_connected, userName);
        SpannableStringBuilder connectedBuilder = new SpannableStringBuilder(connected);
        int start = connected.indexOf(userName + "");
        int end = start + userName.length();
        // EXCLUSIVE_INCLUSIVE means text inserted right after the name would take on the name's
        // styling.
        int flags = Spannable.SPAN_EXCLUSIVE_INCLUSIVE;
        connectedBuilder.setSpan(new ForegroundColorSpan(appTheme.parseColor(userNameStyle)), start, end, flags);
        if (connectedStyle.getSize() != userNameStyle.getSize()) {
            // Scales the name relative to the surrounding text: a user-name size of 18 against a
            // connected size of 12 gives 1.5.
            float size = 1.0F * userNameStyle.getSize() / connectedStyle.getSize();
            connectedBuilder.setSpan(new RelativeSizeSpan(size), start, end, flags);
        }
        // A typeface span is added only when the user-name style names a font different from the
        // connected style's font.
        if (userNameStyle.getFontName() != null && !TextUtils.equals(connectedStyle.getFontName(), userNameStyle.getFontName())) {
            Typeface typeface = ThemeManager.getInstance().loadTypeface(this, userNameStyle.getFont(appTheme));
            connectedBuilder.setSpan(new TypefaceSpan(typeface), start, end, flags);
        }
        connectedText.setText(connectedBuilder);
    }

    /**
     * Uses the same one-instance pattern as the other dialogs; the chosen device comes back
     * through onDeviceSelected.
     */
    private void showScanDialog() {
        FragmentManager fm = getSupportFragmentManager();
        Fragment prev = fm.findFragmentByTag("bluetooth_scan");
        FragmentTransaction ft = fm.beginTransaction();
        if (prev != null) {
            ft.remove(prev);
        }

        BluetoothScanDialog dialog = new BluetoothScanDialog();
        dialog.show(ft, "bluetooth_scan");
    }

    @Override
    public void onDeviceSelected(BluetoothDevice device) {
        // Stores the address, not the display name; showStoredDevice resolves the address back to
        // a name later.
        serial.setName(device.getAddress());
        showConnectedDevice(BluetoothDeviceNames.getDeviceName(device));
        connectBlock.setState(2);
    }

    private void showLocationEnableDialog() {
        FragmentManager fm = getSupportFragmentManager();
        Fragment prev = fm.findFragmentByTag("location");
        FragmentTransaction ft = fm.beginTransaction();
        if (prev != null) {
            ft.remove(prev);
        }

        ConfirmDialogFragment.newInstanceWithMessage("ble_loc", getString(R.string.alert_ble_enable_location_message))
                .show(ft, "location");
    }

    /**
     * A null LocationManager counts as location off; either the GPS provider or the network
     * provider being enabled is enough.
     */
    private boolean isLocationEnabled() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return false;
        }
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * If error mentions bluetooth are off,
     * open bluetooth settings to turn bluetooth on
     */
    private void openBluetoothSettings() {
        // The tag is set only by showBluetoothOff and cleared by showDisconnected, so settings
        // open only while the off error is shown.
        Integer tag = (Integer) errorText.getTag();
        if (tag != null) {
            if (tag == R.string.error_bluetooth_off) {
                startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
            }
        }
    }

    /**
     * Only clears the stored device; the transport itself is stopped later by applyChanges.
     */
    private void disconnect() {
        serial.setName(null);
        connectBlock.setState(0);
    }

    private void showDisconnected() {
        if (serial != null && !TextUtils.isEmpty(serial.getName())) {
            // A stored device stays shown, as in onWidgetLoaded.
            showStoredDevice();
        } else {
            connectBlock.setState(0);
        }
        // Clearing the tag stops onConnectClick and openBluetoothSettings from treating the error
        // as still shown.
        errorText.setVisibility(View.GONE);
        errorText.setTag(null);
    }

    /**
     * Forces state 0 whatever device is stored. The name stays in serial, so showDisconnected
     * restores the device once Bluetooth is back on.
     */
    private void showBluetoothOff() {
        connectBlock.setState(0);
        errorText.setText(R.string.error_bluetooth_off);
        errorText.setVisibility(View.VISIBLE);
        errorText.setTag(R.string.error_bluetooth_off);
    }

}
