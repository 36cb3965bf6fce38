/*
 * Light widget; SensorValueWidget formats its readings with the lux string resource.
 */
package com.zenbefen.android.widget.dashboard.factory.sensors;

import com.zenbefen.android.model.enums.WidgetType;

public class LightWidget extends SensorValueWidget {

    public LightWidget() {
        super(WidgetType.LIGHT);
    }

}
