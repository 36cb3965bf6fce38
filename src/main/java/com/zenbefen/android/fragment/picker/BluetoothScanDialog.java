/*
 * Lists classic Bluetooth devices on a bottom-sheet wheel while a BluetoothScanner runs. The
 * scanner gets its callback at construction in onCreateDialog. It is registered with the context
 * and started in onResume, and stopped and unregistered in onPause. The callbacks toggle the
 * progress bar and the empty prompt. The toolbar refresh item and the empty prompt restart the
 * scan. The close item reports the wheel's current device to the activity and dismisses the
 * dialog.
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
import com.zenbefen.android.communication.transport.bluetooth.classic.connection.BluetoothScanner;
import com.zenbefen.android.fragment.WheelBottomSheetFragment;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.styles.ProjectStyle;
import com.zenbefen.android.widget.pickers.BluetoothDeviceWheel;
import com.zenbefen.android.widget.themed.ThemedTextView;
import com.zenbefen.android.widget.wheel.WheelAdapter;
import com.zenbefen.android.widget.wheel.WheelRecyclerView;

/**
 * Dialog used to scan bluetooth devices.
 *
 */
public class BluetoothScanDialog extends WheelBottomSheetFragment<BluetoothDevice> {

    /**
     * Implemented by the host activity to receive the device picked when the dialog is closed.
     */
    public interface DeviceSelectedListener {

        void onDeviceSelected(BluetoothDevice device);

    }

    private TextView emptyView;
    private ProgressBar progressBar;
    private BluetoothScanner scanner;

    /**
     * The callbacks use progressBar and emptyView, which createWheelView assigns, and the adapter,
     * which they cast to BluetoothDeviceWheel.
     */
    private BluetoothScanner.ScanListener scanCallback = new BluetoothScanner.ScanListener() {
        @Override
        public void onDeviceFound(BluetoothDevice device, String name, short rssi) {
            ((BluetoothDeviceWheel) adapter).addOrUpdateDevice(device, name);

            // The spinner hides once the first device is found.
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
            // The empty prompt is shown only when a scan ends with nothing found.
            if (adapter.getItemCount() == 0) {
                emptyView.setVisibility(View.VISIBLE);
            }
        }
    };

    @Override
    protected String getTitle() {
        return getString(AppResources.StringRes.title_connect_bluetooth);
    }

    @Override
    protected int getSelectionIndex(WheelAdapter<BluetoothDevice> adapter) {
        // Devices arrive in discovery order, so the wheel always starts on the first row.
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
        // createAdapter runs twice, and the second call leaves the field pointing at the instance
        // the wheel shows, because createAdapter assigns the field each time.
        adapter = createAdapter(context);
        wheel.setAdapter(createAdapter(context));

        emptyView = (TextView) rootView.findViewById(AppResources.IdRes.text_empty_scan);
        // Unlike the layout default, this dialog shows its own empty-scan prompt text.
        emptyView.setText(AppResources.StringRes.prompt_bluetooth_scan_empty);
        emptyView.setVisibility(View.GONE);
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
                BluetoothScanDialog.this.dismissAllowingStateLoss();
            }
        });
    }

    private final View.OnClickListener refreshClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Stop is called unconditionally before start, so each refresh begins a new scan.
            scanner.stopScan();
            scanner.startScan();
        }
    };

    @Override
    protected void styleView(View rootView, AppTheme appTheme) {
        super.styleView(rootView, appTheme);

        ThemedTextView.applyStyle(emptyView, appTheme, appTheme.getTextStyle(appTheme.widgetSettings.body.getLabelTextStyle()));

        Toolbar toolbar = (Toolbar) rootView.findViewById(AppResources.IdRes.toolbar);
        final int color = appTheme.parseColor(appTheme.getTextStyle(appTheme.header.getTextStyle()).getColor());
        ActionMenuItemView refreshActionView = (ActionMenuItemView) toolbar.findViewById(AppResources.IdRes.action_refresh);
        // mutate() keeps the header-colored tint on this icon's own drawable state.
        Drawable drawable = refreshActionView.getItemData().getIcon().mutate();
        drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);


        ProjectStyle appStyle = appTheme.projectStyle;
        progressBar.getIndeterminateDrawable().setColorFilter(
                appTheme.parseColor(appStyle.getLoaderIndicatorColor(), appStyle.getLoaderIndicatorAlpha()),
                PorterDuff.Mode.SRC_ATOP);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The scanner is rebuilt on each dialog creation, because onDestroyView sets it to null.
        scanner = new BluetoothScanner(scanCallback);
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Found devices are cleared with the view, and the scanner reference is released.
        adapter.clear();

        scanner = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registering before starting gives the scanner its context for the scan; onPause undoes
        // both in reverse order.
        scanner.register(getContext());
        scanner.startScan();

        // When nothing is listed yet, the spinner shows right away instead of waiting for a start
        // callback, and any leftover empty prompt is hidden.
        if (adapter.getItemCount() == 0) {
            progressBar.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        scanner.stopScan();
        scanner.unregister(getContext());
    }
}
