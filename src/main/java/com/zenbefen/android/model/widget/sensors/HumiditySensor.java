/*
 * Defines the humidity sensor widget, which fixes its widget type and grid size and inherits the
 * rest from AbstractColorOnePinSensor.
 */
package com.zenbefen.android.model.widget.sensors;

import com.zenbefen.android.model.enums.WidgetType;

/**
 * Sends the phone's relative humidity to its pin. A 2-by-1 sensor; its frequency defaults to 100 in the base
 * class.
 */
public class HumiditySensor extends AbstractColorOnePinSensor {

    public HumiditySensor() {
        super(WidgetType.HUMIDITY);
        // Runs after the superclass constructor, so these two calls decide the final size.
        setWidth(2);
        setHeight(1);
    }

}
