/*
 * Defines the barometer sensor widget: it sets its widget type and a fixed grid size and inherits
 * everything else from AbstractColorOnePinSensor.
 */
package com.zenbefen.android.model.widget.sensors;

import com.zenbefen.android.model.enums.WidgetType;

/**
 * Sends the phone's air pressure to its pin. A 2-by-1 sensor; its frequency defaults to 100 in the base
 * class.
 */
public class BarometerSensor extends AbstractColorOnePinSensor {

    public BarometerSensor() {
        super(WidgetType.BAROMETER);
        // Set after super returns, so this size overrides any size the base constructor assigns.
        setWidth(2);
        setHeight(1);
    }

}
