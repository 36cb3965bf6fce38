package com.zenbefen.android.widget.dashboard.factory;

import com.zenbefen.android.model.ServerAction;

/**
 * Receives value changes and server actions coming from dashboard widgets.
 */
public interface WidgetActionListener {

    /**
     * Receives the target device id and the widget's new value, of any type.
     */
    void onValueChanged(int deviceId, Object value);

    void onServerAction(ServerAction serverAction);

}
