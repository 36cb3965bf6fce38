package com.zenbefen.android.communication.widgets;

import android.content.Context;

import com.zenbefen.android.communication.widgets.handlers.DeviceTilesHandler;
import com.zenbefen.android.communication.widgets.handlers.SuperGraphHandler;
import com.zenbefen.android.communication.widgets.handlers.TerminalHandler;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.WidgetList;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.Widget;

import java.util.HashMap;
import java.util.Map;

/**
 * Registry of Widget Handlers
 */
public class WidgetHandlerRegistry {

    /**
     * One handler per widget type. Each is created on first request and reused afterwards.
     */
    private Map<WidgetType, WidgetHandler> handlers = new HashMap<>();
    private final Context context;

    public WidgetHandlerRegistry(Context context) {
        this.context = context;
    }

    /**
     * Only these types receive load notifications. Unload notifications skip this check.
     */
    private boolean supportsType(WidgetType type) {
        switch (type) {
            case ENHANCED_GRAPH:
            case TERMINAL:
            case DEVICE_TILES:
                return true;

        }
        return false;
    }

    private WidgetHandler createHandler(WidgetType type) {
        switch (type) {
            case ENHANCED_GRAPH:
                return new SuperGraphHandler();

            case TERMINAL:
                return new TerminalHandler();

            case DEVICE_TILES:
                return new DeviceTilesHandler();

        }
        // Every other type has no handler.
        return null;
    }

    /**
     * Returns handler for requested type
     * If handler is not cached yet it is created
     *
     * @param type The requested type
     * @return The handler or null
     */
    public WidgetHandler getHandler(WidgetType type) {
        WidgetHandler handler = handlers.get(type);
        if (handler == null) {
            handler = createHandler(type);
            // A null result is stored too. Later lookups still find null and call createHandler
            // again.
            handlers.put(type, handler);
        }
        return handler;
    }

    /**
     * For each supported widget notifies its handler that the widget was loaded
     *
     * @param project The project
     */
    public void notifyWidgetsLoaded(Project project) {
        WidgetList widgets = project.getWidgets();
        int size = widgets.size();
        for (int i = 0; i < size; i++) {
            Widget widget = widgets.valueAt(i);
            WidgetType type = widget.getType();
            if (supportsType(type)) {
                WidgetHandler widgetHandler = getHandler(type);
                if (widgetHandler != null) {
                    widgetHandler.onWidgetLoad(context, project, widget);
                }
            }
        }
    }

    /**
     * Clears each given widget and notifies handlers of supported widgets that they were loaded
     *
     * @param project    The project
     * @param allWidgets Loaded widgets
     */
    public void notifyWidgetsUpdated(Project project, WidgetList allWidgets) {
        // Every widget is cleared, supported or not, before its handler's onWidgetLoad runs.
        int size = allWidgets.size();
        for (int i = 0; i < size; i++) {
            Widget widget = allWidgets.valueAt(i);
            widget.clear();

            WidgetType type = widget.getType();
            if (supportsType(type)) {
                WidgetHandler widgetHandler = getHandler(type);
                if (widgetHandler != null) {
                    widgetHandler.onWidgetLoad(context, project, widget);
                }
            }
        }
    }

    /**
     * For each widget notifies its handler that the project widgets were unloaded
     *
     * @param project The project
     */
    public void notifyWidgetsUnloaded(Project project) {
        WidgetList widgets = project.getWidgets();
        int size = widgets.size();
        for (int i = 0; i < size; i++) {
            Widget widget = widgets.valueAt(i);
            // Every widget type is looked up here. Unsupported types get null from createHandler
            // and are skipped.
            WidgetHandler widgetHandler = getHandler(widget.getType());
            if (widgetHandler != null) {
                widgetHandler.onWidgetUnload(context, project, widget);
            }
        }
    }

}
