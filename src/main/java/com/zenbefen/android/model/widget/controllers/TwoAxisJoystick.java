/*
 * Model of a two-axis joystick widget with two pins, one per axis, each defaulting to the range
 * 0..255, plus auto-return, portrait-lock, split and write-frequency settings. The constructor
 * sets the defaults (split on, auto return on, portrait lock off, frequency 100) that isChanged
 * compares against before deferring to the base widget. copy carries all four settings over from
 * another joystick.
 */
package com.zenbefen.android.model.widget.controllers;

import android.graphics.Color;

import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.ColorMultiPinWidget;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.WriteFrequencyWidget;

public final class TwoAxisJoystick extends ColorMultiPinWidget implements WriteFrequencyWidget {

    private boolean autoReturnOn;
    private boolean portraitLocked;
    private boolean split;
    private int frequency;

    public TwoAxisJoystick() {
        // Passes 2 as the pin count; the setPinMin/setPinMax calls below address pin indexes 0 and
        // 1.
        super(WidgetType.TWO_AXIS_JOYSTICK, 2);

        this.autoReturnOn = true;
        this.portraitLocked = false;
        this.split = true;

        setWidth(5);
        setHeight(4);
        setColor(Color.WHITE);
        setFrequency(100);

        setPinMin(0, 0);
        setPinMax(0, 255);

        setPinMin(1, 0);
        setPinMax(1, 255);
    }

    @Override
    public void copy(Widget w) {
        super.copy(w);
        // Joystick settings are copied only from another TwoAxisJoystick, after the base fields.
        if (w instanceof TwoAxisJoystick) {
            TwoAxisJoystick joystick = (TwoAxisJoystick) w;
            this.autoReturnOn = joystick.autoReturnOn;
            this.portraitLocked = joystick.portraitLocked;
            this.split = joystick.split;
            this.frequency = joystick.frequency;
        }
    }

    @Override
    public boolean isChanged(Project project) {
        // A non-default value in any one of these three settings reports a change without asking
        // the base widget; frequency is not part of this check.
        if (!isSplit() // not split
                || !autoReturnOn //auto return off
                || portraitLocked) { //portrait locked
            return true;
        }
        return super.isChanged(project);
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
    public boolean isSplit() {
        return split;
    }

    public void setSplit(boolean split) {
        this.split = split;
    }

    public boolean isAutoReturnOn() {
        return autoReturnOn;
    }

    public void setAutoReturn(boolean autoReturnOn) {
        this.autoReturnOn = autoReturnOn;
    }

    public boolean isPortraitLocked() {
        return portraitLocked;
    }

    public void setPortraitLocked(boolean portraitLocked) {
        this.portraitLocked = portraitLocked;
    }
}
