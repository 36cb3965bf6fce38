/*
 * Proximity widget; SensorValueWidget shows a reading of 1 as near, others as far.
 */
package com.zenbefen.android.widget.dashboard.factory.sensors;

import com.zenbefen.android.model.enums.WidgetType;

public class ProximityWidget extends SensorValueWidget {

    public ProximityWidget() {
        super(WidgetType.PROXIMITY);
    }

}
