/*
 * Led widget model: a colour-graded single-pin widget of 1x1 cell that takes all its other state
 * and behaviour from ColorOnePinWidget.
 */
package com.zenbefen.android.model.widget.displays;

import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.ColorOnePinWidget;
import com.zenbefen.android.model.widget.GradientColorWidget;

public final class Led extends ColorOnePinWidget
        implements GradientColorWidget {

    public Led() {
        super(WidgetType.LED);
        setWidth(1);
        setHeight(1);
    }

}
