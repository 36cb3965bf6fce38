/*
 * Defines the proximity sensor widget: a fixed widget type and grid size on top of
 * AbstractColorOnePinSensor, which handles everything else.
 */
package com.zenbefen.android.model.widget.sensors;

import com.zenbefen.android.model.enums.WidgetType;

/**
 * Sends the phone's near/far flag (1 when something is close) to its pin. A 2-by-1 sensor; its
 * frequency defaults to 100 in the base class.
 */
public class ProximitySensor extends AbstractColorOnePinSensor {

    public ProximitySensor() {
        super(WidgetType.PROXIMITY);
        // Width and height are set after the base constructor, so these values are the ones that
        // stay.
        setWidth(2);
        setHeight(1);
    }

}
