package com.zenbefen.android.widget.dashboard.factory;

import com.zenbefen.android.model.ServerAction;

/**
 * Receives value changes and server actions coming from dashboard widgets.
 */
public interface WidgetActionListener {

    /**
     * Receives the widget's id and its new value, of any type.
     */
    void onValueChanged(int widgetId, Object value);

    void onServerAction(ServerAction serverAction);

}
