/*
 * Maps the EVENTOR widget type onto IconWidget and leaves all drawing, theming and updating to
 * that base class.
 */
package com.zenbefen.android.widget.dashboard.factory.general;

import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.widget.dashboard.factory.IconWidget;

public class EventorWidget extends IconWidget {

    public EventorWidget() {
        super(WidgetType.EVENTOR);
    }

}
