/*
 * Dashboard widget for the accelerometer type; all pin, icon and title rendering comes unchanged
 * from PinIconTitleWidget.
 */
package com.zenbefen.android.widget.dashboard.factory.sensors;

import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.widget.dashboard.factory.PinIconTitleWidget;

public class AccelerometerWidget extends PinIconTitleWidget {

    public AccelerometerWidget() {
        super(WidgetType.ACCELEROMETER);
    }

}
