/*
 * Models a one-axis joystick as a ranged color pin widget, adding auto-return and horizontal flags
 * that both default to true and are carried over by copy.
 */
package com.zenbefen.android.model.widget.controllers;

import android.graphics.Color;

import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.ColorRangedOnePinWidget;
import com.zenbefen.android.model.widget.Widget;

/**
 * Model for One Axis Joystick Widget.
 */
public final class OneAxisJoystick extends ColorRangedOnePinWidget {

    private boolean autoReturn = true;
    private boolean horizontal = true;

    public OneAxisJoystick() {
        super(WidgetType.ONE_AXIS_JOYSTICK);

        // Set after super(), so the 5 by 4 footprint and white color replace the size and color
        // that the type gives.
        setWidth(5);
        setHeight(4);
        setColor(Color.WHITE);
    }

    @Override
    public void copy(Widget src) {
        super.copy(src);

        if (src instanceof OneAxisJoystick) {
            OneAxisJoystick oneAxisJoystick = (OneAxisJoystick) src;
            this.autoReturn = oneAxisJoystick.autoReturn;
            this.horizontal = oneAxisJoystick.horizontal;
        }
    }

    public boolean isHorizontal() {
        return horizontal;
    }

    public void setHorizontal(boolean horizontal) {
        this.horizontal = horizontal;
    }

    public boolean isAutoReturn() {
        return autoReturn;
    }

    public void setAutoReturn(boolean autoReturn) {
        this.autoReturn = autoReturn;
    }
}
