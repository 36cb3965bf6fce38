/*
 * Holds the settings of a GPS streaming widget: an update interval (default 30000) and one of
 * three accuracy levels (default balanced). isChanged treats any departure from either default as
 * a change before asking the parent. copy takes both values from another GPSStream through its
 * getters, so accuracy arrives already clamped.
 */
package com.zenbefen.android.model.widget.sensors;

import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.ColorOnePinWidget;
import com.zenbefen.android.model.widget.Widget;

public final class GPSStream extends ColorOnePinWidget {

    public static final int DEFAULT_INTERVAL = 30000;

    public static final int ACCURACY_HIGH = 0;
    public static final int ACCURACY_BALANCED = 1;
    public static final int ACCURACY_LOW = 2;

    private long interval;
    private int accuracy;

    public GPSStream() {
        super(WidgetType.GPS_STREAMING);

        this.interval = DEFAULT_INTERVAL;
        this.accuracy = ACCURACY_BALANCED;

        setWidth(2);
        setHeight(1);
    }

    @Override
    public void copy(Widget widget) {
        super.copy(widget);
        if (widget instanceof GPSStream) {
            this.accuracy = ((GPSStream) widget).getAccuracy();
            this.interval = ((GPSStream) widget).getInterval();
        }
    }

    @Override
    public boolean isChanged(Project project) {
        if (accuracy != ACCURACY_BALANCED || interval != DEFAULT_INTERVAL) {
            return true;
        }
        return super.isChanged(project);
    }

    public long getInterval() {
        return interval;
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public int getAccuracy() {
        // Any stored value of 2 or more reads back as ACCURACY_LOW, so setAccuracy(5) returns 2.
        // Values below 0 are returned as stored.
        if (isLowAccuracy(accuracy)) {
            return ACCURACY_LOW;
        }
        return accuracy;
    }

    public void setAccuracy(int accuracy) {
        this.accuracy = accuracy;
    }

    private static boolean isLowAccuracy(int value) {
        return ACCURACY_LOW <= value;
    }

}
