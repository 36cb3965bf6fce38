/*
 * Lists nearby BLE devices on a bottom-sheet wheel while a BleScanner runs. onCreateDialog reads
 * the link type from saved state or arguments and builds the scanner. The scan starts in onResume
 * and stops in onPause. Scan callbacks show the progress bar while nothing has been found and show
 * the empty prompt when a scan ends with no devices. The toolbar refresh item and the empty prompt
 * restart the scan. The close item reports the wheel's current device to the activity and
 * dismisses the dialog.
 */
package com.zenbefen.android.fragment.picker;

import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.view.menu.ActionMenuItemView;
import androidx.appcompat.widget.Toolbar;

import com.zenbefen.android.AppResources;
import com.zenbefen.android.communication.transport.ble.gatt.BleScanner;
import com.zenbefen.android.communication.transport.bluetooth.profile.BluetoothLinkType;
import com.zenbefen.android.fragment.WheelBottomSheetFragment;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.styles.ProjectStyle;
import com.zenbefen.android.widget.pickers.BluetoothDeviceWheel;
import com.zenbefen.android.widget.themed.ThemedTextView;
import com.zenbefen.android.widget.wheel.WheelAdapter;
import com.zenbefen.android.widget.wheel.WheelRecyclerView;

/**
 * Dialog used to scan Ble devices.
 *
 */
public class BleScanDialog extends WheelBottomSheetFragment<BluetoothDevice> {

    /**
     * Implemented by the host activity to receive the device picked when the dialog is closed.
     */
    public interface DeviceSelectedListener {

        void onDeviceSelected(BluetoothDevice device);

    }

    public static BleScanDialog newInstance(BluetoothLinkType bluetoothLinkType) {
        BleScanDialog bleScanDialog = new BleScanDialog();
        Bundle args = new Bundle(1);
        // The enum is stored by name so it fits in a Bundle string; onCreateDialog turns it back
        // with valueOf.
        args.putString("type", bluetoothLinkType.name());
        bleScanDialog.setArguments(args);
        return bleScanDialog;
    }

    private BluetoothLinkType transportType;

    private TextView emptyView;
    private ProgressBar progressBar;
    private BleScanner scanner;

    /**
     * The callbacks use progressBar and emptyView, which createWheelView assigns, and the adapter,
     * which they cast to BluetoothDeviceWheel.
     */
    private final BleScanner.ScanListener scanCallback = new BleScanner.ScanListener() {
        @Override
        public void onDeviceFound(BluetoothDevice device, String name) {
            ((BluetoothDeviceWheel) adapter).addOrUpdateDevice(device, name);

            // The spinner hides as soon as the first device arrives; later devices find it already
            // hidden.
            if (progressBar.getVisibility() == View.VISIBLE) {
                progressBar.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onStart() {
            progressBar.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }

        @Override
        public void onStop() {
            progressBar.setVisibility(View.INVISIBLE);
            // The empty prompt appears only when a scan stops with no devices at all.
            if (adapter.getItemCount() == 0) {
                emptyView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onFailed(int errorCode) {
            //do nothing
        }
    };

    @Override
    protected String getTitle() {
        return getString(AppResources.StringRes.title_connect_ble);
    }

    @Override
    protected int getSelectionIndex(WheelAdapter<BluetoothDevice> adapter) {
        // Results arrive in no fixed order, so the wheel always starts on the first row.
        return 0;
    }

    @Override
    protected void onItemSelected(BluetoothDevice device, int selectedIndex) {
        if (getActivity() instanceof DeviceSelectedListener) {
            ((DeviceSelectedListener) getActivity()).onDeviceSelected(device);
        }
    }

    @Override
    protected WheelAdapter<BluetoothDevice> createAdapter(Context context) {
        // The inherited adapter field is also assigned, so each call replaces what the field
        // points to.
        adapter = new BluetoothDeviceWheel();
        return adapter;
    }

    @Override
    protected View createWheelView(LayoutInflater inflater) {
        View rootView = inflater.inflate(AppResources.LayoutRes.fr_bluetooth_scan, null);

        wheel = (WheelRecyclerView) rootView.findViewById(AppResources.IdRes.wheel);

        Context context = inflater.getContext();
        // createAdapter runs twice: the first call sets adapter to A, the second sets it to B and
        // hands B to the wheel. The field ends up as B, the same object the wheel shows, only
        // because createAdapter writes the field each time.
        adapter = createAdapter(context);
        wheel.setAdapter(createAdapter(context));

        emptyView = (TextView) rootView.findViewById(AppResources.IdRes.text_empty_scan);
        emptyView.setVisibility(View.GONE);
        // Tapping the empty prompt starts a new scan.
        emptyView.setOnClickListener(refreshClickListener);

        progressBar = (ProgressBar) rootView.findViewById(AppResources.IdRes.progress);

        return rootView;
    }

    @Override
    protected void setupToolbar(Toolbar toolbar) {
        toolbar.inflateMenu(AppResources.MenuRes.bluetooth_scan);

        View refreshView = toolbar.findViewById(AppResources.IdRes.action_refresh);
        refreshView.setOnClickListener(refreshClickListener);

        View closeView = toolbar.findViewById(AppResources.IdRes.action_close);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int selectedIndex = wheel.getSelection();
                BluetoothDevice device = adapter.getItem(selectedIndex);
                // A device is reported only when the wheel's current row yields one. The dialog
                // closes either way.
                if (device != null) {
                    onItemSelected(device, selectedIndex);
                }
                // Allowing state loss lets the close go through even after the host has saved its
                // state.
                BleScanDialog.this.dismissAllowingStateLoss();
            }
        });
    }

    private final View.OnClickListener refreshClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A running scan is stopped first, so refresh restarts it rather than starting a
            // second one.
            if (scanner.isScanning()) {
                scanner.stopScan();
            }
            scanner.startScan(scanCallback);
        }
    };

    @Override
    protected void styleView(View rootView, AppTheme appTheme) {
        super.styleView(rootView, appTheme);

        ThemedTextView.applyStyle(emptyView, appTheme, appTheme.getTextStyle(appTheme.widgetSettings.body.getLabelTextStyle()));

        Toolbar toolbar = (Toolbar) rootView.findViewById(AppResources.IdRes.toolbar);
        final int color = appTheme.parseColor(appTheme.getTextStyle(appTheme.header.getTextStyle()).getColor());
        ActionMenuItemView refreshActionView = (ActionMenuItemView) toolbar.findViewById(AppResources.IdRes.action_refresh);
        // mutate() gives this icon its own drawable state, so the tint does not spread to other
        // users of the same drawable.
        Drawable drawable = refreshActionView.getItemData().getIcon().mutate();
        drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);


        ProjectStyle appStyle = appTheme.projectStyle;
        // The spinner takes the project's loader color and alpha.
        progressBar.getIndeterminateDrawable().setColorFilter(
                appTheme.parseColor(appStyle.getLoaderIndicatorColor(), appStyle.getLoaderIndicatorAlpha()),
                PorterDuff.Mode.SRC_ATOP);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            savedInstanceState = getArguments();
        }
        // With neither saved state nor arguments, or with no "type" key, the type defaults to
        // BLE_RAW. valueOf throws on a name that is not a constant.
        if (savedInstanceState == null) {
            transportType = BluetoothLinkType.BLE_RAW;
        } else {
            transportType = BluetoothLinkType.valueOf(
                    savedInstanceState.getString("type", BluetoothLinkType.BLE_RAW.name()));
        }
        // A fresh scanner is built each time the dialog is created, because onDestroyView drops
        // the previous one.
        scanner = new BleScanner(getContext(), transportType);
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("type", transportType.name());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Found devices are cleared with the view, and the scanner reference is released. The next
        // onCreateDialog creates a new one.
        adapter.clear();

        scanner = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Pairing start here with the stop in onPause keeps the scan running only while the dialog
        // is resumed.
        scanner.startScan(scanCallback);
    }

    @Override
    public void onPause() {
        super.onPause();
        scanner.stopScan();
    }
}
