/*
 * Models a slider as a ranged color pin widget, adding a write frequency, send-on-release,
 * show-value and fraction-digit settings. The protected constructor sets the white color and a
 * frequency of 100 for subtypes, and the public one also sizes it 4 by 1. isChanged reports any
 * setting that differs from its default, or an enabled range mapping, before passing on to the
 * ranged checks.
 */
package com.zenbefen.android.model.widget.controllers;

import android.graphics.Color;

import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.ColorRangedOnePinWidget;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.WriteFrequencyWidget;
import com.zenbefen.android.util.NumberParser;

/**
 * Model for slider widget.
 */
public class Slider extends ColorRangedOnePinWidget implements WriteFrequencyWidget {

    private int frequency;
    private boolean sendOnReleaseOn = true;

    /**
     * 0 turns fractional digits off; updateProperty keeps this setting within 0..5.
     */
    private int maximumFractionDigits = FRACTION_DISABLED;
    private boolean showValueOn = true;

    protected Slider(final WidgetType type) {
        super(type);
        setColor(Color.WHITE);
        setFrequency(100);
    }

    public Slider() {
        this(WidgetType.SLIDER);

        setWidth(4);
        setHeight(1);
    }

    @Override
    public void copy(Widget src) {
        super.copy(src);

        if (src instanceof Slider) {
            Slider slider = (Slider) src;
            this.sendOnReleaseOn = slider.sendOnReleaseOn;
            this.frequency = slider.frequency;
            this.maximumFractionDigits = slider.maximumFractionDigits;
            this.showValueOn = slider.showValueOn;
        }
    }

    @Override
    public boolean isChanged(Project project) {
        if (!isSendOnReleaseOn()) {
            return true;
        }

        // Range mapping is also checked by the parent; showing the value is on by default.
        if (isRangeMappingOn() || !showValueOn) {
            return true;
        }

        if (maximumFractionDigits != FRACTION_DISABLED) {
            return true;
        }

        return super.isChanged(project);
    }

    @Override
    public void updateProperty(String property, String data) {
        super.updateProperty(property, data);

        if ("maximumFractionDigits".equals(property)) {
            int temp = NumberParser.parseInt(data, FRACTION_DISABLED);
            // Values outside 0..5 are dropped: "3" is stored, but "7" and "-1" (FRACTION_AUTO)
            // leave the setting unchanged.
            if (temp >= FRACTION_DISABLED && temp <= FRACTION_MAX) {
                this.maximumFractionDigits = temp;
            }
        }
    }

    @Override
    public int getFrequency() {
        return frequency;
    }

    @Override
    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    public int getMaximumFractionDigits() {
        return maximumFractionDigits;
    }

    public void setMaximumFractionDigits(int maximumFractionDigits) {
        // Stores any value; only updateProperty checks the range.
        this.maximumFractionDigits = maximumFractionDigits;
    }

    public boolean isSendOnReleaseOn() {
        return sendOnReleaseOn;
    }

    public void setSendOnReleaseOn(boolean sendOnReleaseOn) {
        this.sendOnReleaseOn = sendOnReleaseOn;
    }

    public boolean isShowValueOn() {
        return showValueOn;
    }

    public void setShowValueOn(boolean showValueOn) {
        this.showValueOn = showValueOn;
    }

}
