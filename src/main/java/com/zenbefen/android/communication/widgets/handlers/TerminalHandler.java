/*
 * Clears a terminal widget each time it is loaded into a project. The widget passed in must be a
 * Terminal. Unload and server responses keep the base class's empty behaviour.
 */
package com.zenbefen.android.communication.widgets.handlers;

import android.content.Context;

import com.zenbefen.android.communication.widgets.WidgetHandler;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.displays.Terminal;

/**
 * Handler for Terminal widgets
 */
public final class TerminalHandler extends WidgetHandler {

    @Override
    public void onWidgetLoad(Context context, Project project, Widget widget) {
        Terminal terminal = (Terminal) widget;
        terminal.clear();
    }
}
