/*
 * Models a stepper as a ranged color pin widget with a step size of 1, arrows, loop, send-step and
 * show-value flags, and a write frequency of 100. Construction, copy, isChanged and updateProperty
 * follow the same pattern as Slider. isChanged reports any flag or number that differs from these
 * initial values before passing on to the ranged checks.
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
 * Model for step widget.
 */
public class Step extends ColorRangedOnePinWidget implements WriteFrequencyWidget {

    /**
     * Step size, compared exactly with 1 in isChanged and parsed from the "step" property.
     */
    private float step = 1;

    private boolean isArrowsOn;

    private boolean isLoopOn;

    private boolean isSendStep;

    private int frequency = 100;

    private boolean showValueOn = true;

    /**
     * Package-private so subtypes in this package can pass their own type. It sets the color but
     * no size.
     */
    Step(WidgetType type) {
        super(type);
        this.setColor(Color.WHITE);
        this.isSendStep = false;
    }

    public Step() {
        this(WidgetType.STEP);
        this.setWidth(4);
        this.setHeight(1);
        this.isSendStep = false;
    }

    @Override
    public void copy(Widget src) {
        super.copy(src);

        if (src instanceof Step) {
            Step step = (Step) src;
            this.step = step.step;
            this.isArrowsOn = step.isArrowsOn;
            this.isLoopOn = step.isLoopOn;
            this.isSendStep = step.isSendStep;
            this.frequency = step.frequency;
            this.showValueOn = step.showValueOn;
        }
    }

    @Override
    public boolean isChanged(Project project) {
        if (isArrowsOn) {
            return true;
        }

        if (isLoopOn) {
            return true;
        }

        if (isSendStep) {
            return true;
        }

        if (!showValueOn) {
            return true;
        }

        // Comparisons are exact, so a step of 1.0001 or a frequency of 99 counts as customised.
        if (frequency != 100 || Float.compare(step, 1) != 0) {
            return true;
        }

        return super.isChanged(project);
    }

    @Override
    public void updateProperty(String property, String data) {
        super.updateProperty(property, data);

        if ("step".equals(property)) {
            // The current step is passed to NumberParser as its fallback value.
            step = NumberParser.parseFloat(data, step);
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

    public boolean isSendStep() {
        return this.isSendStep;
    }

    public void setSendStep(boolean sendStep) {
        this.isSendStep = sendStep;
    }

    public float getStep() {
        return step;
    }

    public void setStep(float step) {
        this.step = step;
    }

    public boolean isArrowsOn() {
        return isArrowsOn;
    }

    public void setArrowsOn(boolean arrowsOn) {
        isArrowsOn = arrowsOn;
    }

    public boolean isLoopOn() {
        return isLoopOn;
    }

    public void setLoopOn(boolean loopOn) {
        isLoopOn = loopOn;
    }

    public boolean isShowValueOn() {
        return showValueOn;
    }

    public void setShowValueOn(boolean showValueOn) {
        this.showValueOn = showValueOn;
    }
}
