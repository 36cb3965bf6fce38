/*
 * Defines the light sensor widget, which fixes its widget type and a 2-by-1 grid size and inherits
 * everything else.
 */
package com.zenbefen.android.model.widget.sensors;

import com.zenbefen.android.model.enums.WidgetType;

/**
 * Sends the phone's ambient light level to its pin. A 2-by-1 sensor; its frequency defaults to 100 in the base
 * class.
 */
public class LightSensor extends AbstractColorOnePinSensor {

    public LightSensor() {
        super(WidgetType.LIGHT);
        setWidth(2);
        setHeight(1);
    }

}
