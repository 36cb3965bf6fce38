/*
 * Base for colored single-pin sensor widgets that have a write frequency. The frequency starts at
 * 100, and copy takes it from any source implementing WriteFrequencyWidget, not only from sensors
 * of this class. If the source does not implement it, the current value stays.
 */
package com.zenbefen.android.model.widget.sensors;

import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.ColorOnePinWidget;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.WriteFrequencyWidget;

abstract class AbstractColorOnePinSensor extends ColorOnePinWidget implements WriteFrequencyWidget {

    private int frequency;

    AbstractColorOnePinSensor(WidgetType type) {
        super(type);
        setFrequency(100);
    }

    @Override
    public int getFrequency() {
        return frequency;
    }

    @Override
    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    @Override
    public void copy(Widget widget) {
        super.copy(widget);
        if (widget instanceof WriteFrequencyWidget) {
            frequency = ((WriteFrequencyWidget) widget).getFrequency();
        }
    }

}
