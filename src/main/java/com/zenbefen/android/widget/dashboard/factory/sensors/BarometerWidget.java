/*
 * Barometer widget; SensorValueWidget formats its readings with the barometer string resource.
 */
package com.zenbefen.android.widget.dashboard.factory.sensors;

import com.zenbefen.android.model.enums.WidgetType;

public class BarometerWidget extends SensorValueWidget {

    public BarometerWidget() {
        super(WidgetType.BAROMETER);
    }

}
