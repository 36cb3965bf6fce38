package com.zenbefen.android.communication.widgets;

import android.content.Context;

import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.widget.Widget;

/**
 * Handler for widget specific loading, unloading and server responses.
 */
public abstract class WidgetHandler {

    /**
     * Notify handler that widget is loaded into active project
     *
     * @param context The context
     * @param project The project widget is loaded into
     * @param widget The loaded widget
     */
    public void onWidgetLoad(Context context, Project project, Widget widget) {

    }

    /**
     * Notify handler that widget is unloaded from project
     *
     * @param context The context
     * @param project The project widget was loaded into
     * @param widget The unloaded widget
     */
    public void onWidgetUnload(Context context, Project project, Widget widget) {

    }

    /**
     * Callback for response from server on particular action from this widget
     *
     * @param context The context
     * @param project The project widget is loaded into
     * @param response The response with request action
     */
    public void onServerResponse(Context context, Project project, ServerResponse response) {

    }

}
