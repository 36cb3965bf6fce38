/*
 * Gravity sensor widget with the shared frequency handling, sized 2 wide by 1 high by default.
 */
package com.zenbefen.android.model.widget.sensors;

import com.zenbefen.android.model.enums.WidgetType;

public class GravitySensor extends AbstractColorOnePinSensor {

    public GravitySensor() {
        super(WidgetType.GRAVITY);
        setWidth(2);
        setHeight(1);
    }

}
