/*
 * Humidity widget; SensorValueWidget appends a percent sign to its readings.
 */
package com.zenbefen.android.widget.dashboard.factory.sensors;

import com.zenbefen.android.model.enums.WidgetType;

public class HumidityWidget extends SensorValueWidget {

    public HumidityWidget() {
        super(WidgetType.HUMIDITY);
    }

}
