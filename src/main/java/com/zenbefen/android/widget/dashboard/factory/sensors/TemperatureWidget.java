package com.zenbefen.android.widget.dashboard.factory.sensors;

import com.zenbefen.android.model.enums.WidgetType;

/**
 * Shows the pin value in Celsius or Fahrenheit format, chosen per widget.
 */
public class TemperatureWidget extends SensorValueWidget {

    public TemperatureWidget() {
        super(WidgetType.TEMPERATURE);
    }

}
