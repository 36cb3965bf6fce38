/*
 * Colors a dashboard icon by whether the device named in a BluetoothSerial widget is connected.
 * onApplyTheme reads the enabled and disabled colors, each with its own alpha, from the theme's
 * bluetooth style and keeps them in fields. onWidgetUpdate then picks one of the two by calling
 * DimensionUtils.isDeviceConnected with the widget's name and passes it to setIconColor.
 */
package com.zenbefen.android.widget.dashboard.factory.general;

import android.content.Context;
import android.view.View;

import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.other.BluetoothSerial;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.styles.widgets.BluetoothStyle;
import com.zenbefen.android.util.DimensionUtils;
import com.zenbefen.android.widget.dashboard.factory.IconWidget;

public class BluetoothSerialWidget extends IconWidget {

    /**
     * Both colors stay 0 until onApplyTheme has run, so an update that comes before theming passes
     * 0 to setIconColor.
     */
    private int enabledColor;
    private int disabledColor;

    public BluetoothSerialWidget() {
        super(WidgetType.BLUETOOTH_SERIAL);
    }

    @Override
    public void onWidgetUpdate(View root, Project project, Widget widget) {
        Context context = root.getContext();
        BluetoothSerial btWidget = (BluetoothSerial) widget;
        String mac = btWidget.getName();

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
