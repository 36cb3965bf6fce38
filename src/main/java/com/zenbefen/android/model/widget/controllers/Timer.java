/*
 * Model of a one-pin timer widget that holds a start and stop time with their values, a low/high
 * range serialized as "min"/"max", and a font size. A time of -1 means none is set. The
 * constructor starts both times at -1, and prepareForExport resets them to -1, which also makes
 * them read as unchanged in isChanged. updateProperty parses new range bounds from strings, and
 * copy takes over every timer field from another Timer.
 */
package com.zenbefen.android.model.widget.controllers;

import android.graphics.Color;

import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.enums.FontSize;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.ColorOnePinWidget;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.util.NumberParser;
import com.google.gson.annotations.SerializedName;

public final class Timer extends ColorOnePinWidget {

    /**
     * Default range bounds; the constructor uses them, and isChanged compares low and high against
     * them.
     */
    private static final int DEFAULT_LOW = 0;
    private static final int DEFAULT_HIGH = 1;
    private int startTime;
    private String startValue;
    private int stopTime;
    private String stopValue;

    @SerializedName("min")
    private float low;

    @SerializedName("max")
    private float high;
    private FontSize fontSize;

    public Timer() {
        super(WidgetType.TIMER);
        this.startTime = -1;
        this.stopTime = -1;
        this.low = DEFAULT_LOW;
        this.high = DEFAULT_HIGH;
        this.fontSize = FontSize.MEDIUM;

        // White color and a 3x1 size are the starting layout; the base widget's isChanged decides
        // whether those count.
        setWidth(3);
        setHeight(1);
        setColor(Color.WHITE);
    }

    @Override
    public void prepareForExport() {
        super.prepareForExport();
        // Scheduled times are cleared for export, while the start and stop values are kept.
        startTime = -1;
        stopTime = -1;
    }

    @Override
    public void copy(Widget w) {
        super.copy(w);
        // Timer fields are copied only from another Timer; for any other widget only super.copy
        // applies.
        if (w instanceof Timer) {
            Timer timer = (Timer) w;
            this.startTime = timer.startTime;
            this.startValue = timer.startValue;
            this.stopTime = timer.stopTime;
            this.stopValue = timer.stopValue;
            this.low = timer.low;
            this.high = timer.high;
            this.fontSize = timer.fontSize;
        }
    }

    @Override
    public boolean isChanged(Project project) {
        // A set start or stop time, a non-medium font, or a range other than 0..1 reports a change
        // before the base check runs. The int defaults are widened to float for Float.compare, so
        // high 1.0 matches DEFAULT_HIGH exactly.
        if (startTime != -1
                || stopTime != -1
                || fontSize != FontSize.MEDIUM) {
            return true;
        }
        if (Float.compare(high, DEFAULT_HIGH) != 0
                || Float.compare(low, DEFAULT_LOW) != 0) {
            return true;
        }
        return super.isChanged(project);
    }

    public float getLow() {
        return low;
    }

    public void setLow(float low) {
        this.low = low;
    }

    @Override
    public void updateProperty(String property, String newValue) {
        super.updateProperty(property, newValue);
        if ("min".equals(property)) {
            // Parses with the current bound as the second argument of NumberParser.parseFloat;
            // other property names reach only the base widget.
            this.low = NumberParser.parseFloat(newValue, low);
        } else if ("max".equals(property)) {
            this.high = NumberParser.parseFloat(newValue, high);
        }
    }

    public FontSize getFontSize() {
        return fontSize;
    }

    public void setFontSize(FontSize fontSize) {
        this.fontSize = fontSize;
    }

    public float getHigh() {
        return high;
    }

    public void setHigh(float high) {
        this.high = high;
    }

    /**
     * @return start time or -1 if no start time
     */
    public int getStartTime() {
        return startTime;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    /**
     * @return stop time or -1 if no stop time
     */
    public int getStopTime() {
        return stopTime;
    }

    public void setStopTime(int stopTime) {
        this.stopTime = stopTime;
    }

    public String getStartValue() {
        return startValue;
    }

    public void setStartValue(String startValue) {
        this.startValue = startValue;
    }

    public String getStopValue() {
        return stopValue;
    }

    public void setStopValue(String stopValue) {
        this.stopValue = stopValue;
    }
}
