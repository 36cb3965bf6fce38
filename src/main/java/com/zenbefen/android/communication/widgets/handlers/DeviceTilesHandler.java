/*
 * Resets a device tiles widget's active tile to null when the widget is unloaded from a project.
 * Loading and server responses keep the base class's empty behaviour.
 */
package com.zenbefen.android.communication.widgets.handlers;

import android.content.Context;

import com.zenbefen.android.communication.widgets.WidgetHandler;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.interfaces.devicetiles.DeviceTiles;

/**
 * Handler for DeviceTiles widgets
 */
public final class DeviceTilesHandler extends WidgetHandler {

    @Override
    public void onWidgetUnload(Context context, Project project, Widget widget) {
        DeviceTiles deviceTiles = (DeviceTiles) widget;
        deviceTiles.setActiveTile(null);
    }
}
