/*
 * Gravity sensor widget that takes all pin, icon and title rendering from PinIconTitleWidget.
 */
package com.zenbefen.android.widget.dashboard.factory.sensors;

import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.widget.dashboard.factory.PinIconTitleWidget;

public class GravityWidget extends PinIconTitleWidget {

    public GravityWidget() {
        super(WidgetType.GRAVITY);
    }

}
