/*
 * Models an RGB color control bound to three split pins, each with its own 0..255 range, plus a
 * write frequency, a send-on-release flag and a split mode. The constructor sets the color,
 * frequency and pin ranges. isChanged decides on its own without calling up: it checks the two
 * flags, then pin contents, and checks pin ranges only when the target's hardware model can be
 * found.
 */
package com.zenbefen.android.model.widget.controllers;

import android.text.TextUtils;

import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.SplitPin;
import com.zenbefen.android.model.boards.HardwareModel;
import com.zenbefen.android.model.boards.HardwareModelsManager;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.ColorMultiPinWidget;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.WriteFrequencyWidget;

public final class RGB extends ColorMultiPinWidget implements WriteFrequencyWidget {

    public static final int PINS_COUNT = 3;

    /**
     * Used by the no-arg constructor and by clear(), so clear() returns to this color even when
     * another default was passed in.
     */
    public static final int DEFAULT_COLOR = 0xFF24C48E;

    private int frequency;
    private boolean sendOnReleaseOn = true;
    private boolean splitMode = true;

    public RGB(int defaultColor) {
        super(WidgetType.RGB, PINS_COUNT);

        setWidth(4);
        setHeight(3);

        setColor(defaultColor);
        setDefaultColor(false);

        // Starts at 100, the same initial frequency that Slider and Step use.
        setFrequency(100);

        //min/max values for Split Pins
        setPinMin(0, DEFAULT_MIN);
        setPinMax(0, DEFAULT_MAX);

        setPinMin(1, DEFAULT_MIN);
        setPinMax(1, DEFAULT_MAX);

        setPinMin(2, DEFAULT_MIN);
        setPinMax(2, DEFAULT_MAX);
    }

    public RGB() {
        this(DEFAULT_COLOR);
    }

    @Override
    public void copy(Widget src) {
        super.copy(src);

        if (src instanceof RGB) {
            RGB rgb = (RGB) src;
            this.splitMode = rgb.splitMode;
            this.sendOnReleaseOn = rgb.sendOnReleaseOn;
            this.frequency = rgb.frequency;
        }
    }

    @Override
    public boolean isChanged(Project project) {
        // Turning off split mode or send-on-release already counts as a customisation.
        if (!splitMode) {
            return true;
        }

        if (!sendOnReleaseOn) {
            return true;
        }

        // The model is looked up by target id, while RangedOnePinWidget looks it up by widget.
        HardwareModel hardwareModel = HardwareModelsManager.getInstance().getModelByTargetId(project, getTargetId());
        if (hardwareModel != null) {
            for (int i = 0; i < getPinsCount(); i++) {
                SplitPin sp = getPin(i);
                // A pin with content counts as changed. The range check that follows compares each
                // pin with the constructor's 0..255.
                if (SplitPin.isNotEmpty(sp)) {
                    return true;
                }
                if (Float.compare(sp.getMin(), DEFAULT_MIN) != 0 ||
                        Float.compare(sp.getMax(), DEFAULT_MAX) != 0) {
                    return true;
                }
            }
        } else {
            // Without a model only pin contents are checked, so custom ranges alone are not
            // reported.
            for (SplitPin sp : getPins()) {
                if (SplitPin.isNotEmpty(sp)) {
                    return true;
                }
            }
        }

        if (!TextUtils.isEmpty(getLabel())) {
            return true;
        }

        // The parent's isChanged is never called, so the label is the only base field checked.
        return false;
    }

    @Override
    public void clear() {
        super.clear();
        setColor(DEFAULT_COLOR);
    }

    @Override
    public void initTargetModel(HardwareModel targetModel) {
        //no op
    }

    @Override
    public int getFrequency() {
        return frequency;
    }

    @Override
    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    public boolean isSendOnReleaseOn() {
        return sendOnReleaseOn;
    }

    public void setSendOnReleaseOn(boolean sendOnReleaseOn) {
        this.sendOnReleaseOn = sendOnReleaseOn;
    }

    @Override
    public boolean isSplit() {
        return splitMode;
    }

    public void setSplit(boolean splitMode) {
        this.splitMode = splitMode;
    }
}
