/*
 * Defines a slider variant that differs from Slider only in the widget type it passes up.
 */
package com.zenbefen.android.model.widget.controllers;

import com.zenbefen.android.model.enums.WidgetType;

/**
 * A slider drawn upright; it behaves as a Slider.
 */
public class VerticalSlider extends Slider {

    public VerticalSlider() {
        super(WidgetType.VERTICAL_SLIDER);
    }

}
