/*
 * Temperature sensor widget with a Celsius flag, true by default, which copy carries over only
 * from another TemperatureSensor.
 */
package com.zenbefen.android.model.widget.sensors;

import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.Widget;

public class TemperatureSensor extends AbstractColorOnePinSensor {

    private boolean isCelsius;

    public static int convertCelciusForFahrengeit(int celcius) {
        // The scaled value is truncated toward zero before adding 32. For example, 37 gives (int)
        // 66.6 = 66, then 98, and -1 gives (int) -1.8 = -1, then 31.
        return (int) (celcius * 9f / 5f) + 32;
    }

    public TemperatureSensor() {
        super(WidgetType.TEMPERATURE);
        setWidth(2);
        setHeight(1);
        isCelsius = true;
    }

    @Override
    public void copy(Widget widget) {
        super.copy(widget);
        if (widget instanceof TemperatureSensor) {
            this.isCelsius = ((TemperatureSensor) widget).isCelsius;
        }
    }

    public boolean isCelsius() {
        return isCelsius;
    }

    public void setCelsius(boolean celsius) {
        isCelsius = celsius;
    }

}
