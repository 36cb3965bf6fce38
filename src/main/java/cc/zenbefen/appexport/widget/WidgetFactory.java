/*
 * Gives the dashboard factory this app's video and Bluetooth widget views through WidgetProvider;
 * App.createWidgetInfo hands out an instance.
 */
package cc.zenbefen.appexport.widget;

import android.content.Context;

import cc.zenbefen.appexport.widget.impl.BluetoothSerialView;
import cc.zenbefen.appexport.widget.impl.BluetoothView;
import cc.zenbefen.appexport.widget.impl.VideoView;

import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.widget.dashboard.factory.BaseWidget;
import com.zenbefen.android.widget.dashboard.factory.WidgetFactory.WidgetProvider;

/**
 * Supplies app implementations for video and Bluetooth widgets. supports and create must
 * list the same types; any other type gets false and null.
 */
public class WidgetFactory
    implements WidgetProvider {

    /**
     * The factory holds no state, so a fresh instance per call costs nothing.
     */
    public static WidgetFactory create() {
        return new WidgetFactory();
    }

    @Override
    public boolean supports(WidgetType type) {
        // A null type throws NullPointerException here, as a switch on an enum does.
        switch (type) {
            case VIDEO:
            case BLUETOOTH:
            case BLUETOOTH_SERIAL:
                return true;
        }
        return false;
    }

    @Override
    public BaseWidget create(Context context, WidgetType type) {
        switch (type) {
            // Each call builds a new view object, so widget instances are never shared.
            case VIDEO: return new VideoView();
            case BLUETOOTH: return new BluetoothView();
            case BLUETOOTH_SERIAL: return new BluetoothSerialView();
            default:
                return null;
        }
    }
}
