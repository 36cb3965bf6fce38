/*
 * Gauge widget model: a ranged, colour-graded single-pin display that also holds a refresh
 * frequency, a font size and a value format string. The constructor sets the defaults: 4x3 cells,
 * frequency 1000 and white. isChanged compares against those same defaults before it defers to the
 * superclass. copy and updateProperty each call super first and then add the Gauge-only fields.
 */
package com.zenbefen.android.model.widget.displays;

import android.graphics.Color;

import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.enums.FontSize;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.ColorRangedOnePinWidget;
import com.zenbefen.android.model.widget.GradientColorWidget;
import com.zenbefen.android.model.widget.Widget;

public final class Gauge extends ColorRangedOnePinWidget
        implements GradientColorWidget, FrequencyWidget {

    /**
     * The constructor applies these two values as the initial width and height.
     */
    public static final int MIN_WIDTH = 4;
    public static final int MIN_HEIGHT = 3;

    private int frequency;
    /**
     * Transient, so the last request time stored through FrequencyWidget is left out of serialized
     * widget state.
     */
    private transient long lastRequestTS;

    private FontSize fontSize = FontSize.MEDIUM;

    /**
     * Holds the format text as given, from either the setter or the valueFormatting property, and
     * stays null until one of them sets it.
     */
    private String valueFormatting;

    public Gauge() {
        super(WidgetType.GAUGE);
        setWidth(MIN_WIDTH);
        setHeight(MIN_HEIGHT);
        setFrequency(1000);
        setColor(Color.WHITE);
    }

    /**
     * The superclass handles the property first; only the valueFormatting key is also captured
     * here, and a null value clears the format.
     */
    @Override
    public void updateProperty(String property, String value) {
        super.updateProperty(property, value);

        if ("valueFormatting".equals(property)) {
            this.valueFormatting = value;
        }
    }

    @Override
    public void copy(Widget widget) {
        super.copy(widget);

        // Only another Gauge supplies these fields; for any other widget type just the inherited
        // state is copied, and lastRequestTS is never copied.
        if (widget instanceof Gauge) {
            Gauge gauge = (Gauge) widget;
            this.frequency = gauge.frequency;
            this.valueFormatting = gauge.valueFormatting;
            this.fontSize = gauge.fontSize;
        }
    }

    /**
     * A frequency other than 1000 or a font other than MEDIUM counts as a change, so frequency 500
     * returns true at once; valueFormatting is not part of this check.
     */
    @Override
    public boolean isChanged(Project project) {
        if (frequency != 1000 || fontSize != FontSize.MEDIUM) {
            return true;
        }

        return super.isChanged(project);
    }

    public FontSize getFontSize() {
        return fontSize;
    }

    public void setFontSize(FontSize fontSize) {
        this.fontSize = fontSize;
    }

    public String getValueFormatting() {
        return valueFormatting;
    }

    public void setValueFormatting(String valueFormatting) {
        this.valueFormatting = valueFormatting;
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
    public long getLastRequestTS() {
        return lastRequestTS;
    }

    @Override
    public void setLastRequestTS(long lastRequestTS) {
        this.lastRequestTS = lastRequestTS;
    }

}
