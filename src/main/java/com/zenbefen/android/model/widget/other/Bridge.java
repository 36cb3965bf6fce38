/*
 * Widget of type BRIDGE whose only behaviour of its own is a default size of two wide by one high.
 */
package com.zenbefen.android.model.widget.other;

import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.ColorNoPinWidget;

public final class Bridge extends ColorNoPinWidget {

    public Bridge() {
        super(WidgetType.BRIDGE);

        setWidth(2);
        setHeight(1);
    }

}
