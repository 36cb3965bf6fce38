/*
 * Models a pin-bound number input widget that takes its min/max range from its parent and adds its
 * own step, suffix, loop flag and font size. copy and updateProperty take these settings from
 * another widget or from a hardware property message, and isChanged reports whether any of them
 * differs from the defaults set at construction.
 */
package com.zenbefen.android.model.widget.interfaces;

import android.text.TextUtils;

import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.enums.FontSize;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.ColorRangedOnePinWidget;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.util.NumberParser;

public class NumberInput extends ColorRangedOnePinWidget {

    private String suffix;
    /**
     * Default step of 1, which isChanged treats as unchanged.
     */
    private float step = 1;
    private boolean isLoopOn = false;
    private FontSize fontSize = FontSize.MEDIUM;

    public NumberInput() {
        super(WidgetType.NUMBER_INPUT);
        setWidth(4);
        setHeight(1);
    }

    @Override
    public void copy(Widget fromWidget) {
        super.copy(fromWidget);

        if (fromWidget instanceof NumberInput) {
            NumberInput slider = (NumberInput) fromWidget;
            this.suffix = slider.suffix;
            this.step = slider.step;
            this.isLoopOn = slider.isLoopOn;
            this.fontSize = slider.fontSize;
        }
    }

    @Override
    public void updateProperty(String property, String value) {
        super.updateProperty(property, value);
        if ("step".equals(property)) {
            // Unparsable text keeps the current step, so "abc" changes nothing while "0.5" sets
            // 0.5.
            step = NumberParser.parseFloat(value, step);
        } else if ("suffix".equals(property)) {
            suffix = value;
        }
    }

    @Override
    public boolean isChanged(Project project) {
        // The defaults are a medium font, loop off, no suffix and a step of 1; any other value
        // returns true before the parent check runs.
        if (this.fontSize != FontSize.MEDIUM || this.isLoopOn) {
            return true;
        }
        if (!TextUtils.isEmpty(this.suffix)) {
            return true;
        }
        // Float.compare checks the step for an exact match, so 1.0 counts as unchanged while 0.5
        // or 1.01 does not.
        if (Float.compare(this.step, 1F) != 0) {
            return true;
        }

        return super.isChanged(project);
    }

    /* Getters & Setters */

    public String getSuffix() {
        return suffix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public float getStep() {
        return step;
    }

    public void setStep(float step) {
        this.step = step;
    }

    public boolean isLoopOn() {
        return isLoopOn;
    }

    public void setLoopOn(boolean loopOn) {
        isLoopOn = loopOn;
    }

    public FontSize getFontSize() {
        return fontSize;
    }

    public void setFontSize(FontSize fontSize) {
        this.fontSize = fontSize;
    }

}
