/*
 * Base for widgets with no pin. isSame always returns false, so no pin lookup selects it, and
 * setValue ignores its input. Subclasses keep all other Widget behaviour and choose their type
 * through one of the two constructors.
 */
package com.zenbefen.android.model.widget;

import com.zenbefen.android.model.enums.PinType;
import com.zenbefen.android.model.enums.WidgetType;

/**
 * A widget bound to no pin (notifications, selectors, links, reports...). It never matches a pin,
 * so hardware values never reach it.
 */
public abstract class NoPinWidget extends Widget {

    /**
     * For widgets whose type is only known after parsing (see NotSupportedWidget).
     */
    protected NoPinWidget() {
        super();
    }

    public NoPinWidget(WidgetType type) {
        super(type);
    }

    @Override
    public boolean isSame(int targetId, PinType pinType, int pinIndex, boolean compatible) {
        // Every argument is ignored, so even a compatible match is refused.
        return false;
    }

    /**
     * Without a pin there is no value to keep, so pin values are dropped (as in the subclasses
     * that override this, e.g. ReportingWidget).
     */
    @Override
    public void setValue(int targetId, PinType pinType, int pinIndex, String value, boolean compatible) {
        // no pin, no value
    }

}
