/*
 * Gives a Bluetooth widget model, under the BLUETOOTH widget type, the same connected or
 * disconnected coloring as the serial variant. The theme's bluetooth style supplies both colors,
 * each parsed with its own alpha, and onApplyTheme caches them. Each onWidgetUpdate checks
 * DimensionUtils.isDeviceConnected for the widget's name, then applies the enabled color when it
 * returns true and the disabled color otherwise.
 */
package com.zenbefen.android.widget.dashboard.factory.general;

import android.content.Context;
import android.view.View;

import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.other.Bluetooth;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.styles.widgets.BluetoothStyle;
import com.zenbefen.android.util.DimensionUtils;
import com.zenbefen.android.widget.dashboard.factory.IconWidget;

public class BluetoothWidget extends IconWidget {

    private int enabledColor;
    private int disabledColor;

    public BluetoothWidget() {
        super(WidgetType.BLUETOOTH);
    }

    @Override
    public void onWidgetUpdate(View root, Project project, Widget widget) {
        Context context = root.getContext();
        Bluetooth btWidget = (Bluetooth) widget;
        String mac = btWidget.getName();

        // The check runs on every update, so the icon color changes only when an update arrives.
        if (DimensionUtils.isDeviceConnected(context, mac)) {
            setIconColor(enabledColor);
        } else {
            setIconColor(disabledColor);
        }
    }

    @Override
    protected void onApplyTheme(Context context, View root, ThemeManager themeManager, AppTheme theme, Widget widget) {
        BluetoothStyle bluetoothStyle = theme.widget.bluetooth;

        enabledColor = theme.parseColor(bluetoothStyle.getEnabledColor(), bluetoothStyle.getEnabledAlpha());
        disabledColor = theme.parseColor(bluetoothStyle.getDisabledColor(), bluetoothStyle.getDisabledAlpha());
    }

}
