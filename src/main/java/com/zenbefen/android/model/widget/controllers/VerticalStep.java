/*
 * Defines a step widget variant that differs from Step only in the widget type handed to its
 * constructor.
 */
package com.zenbefen.android.model.widget.controllers;

import com.zenbefen.android.model.enums.WidgetType;

/**
 * Step buttons laid out one above the other; it behaves as a Step.
 */
public class VerticalStep extends Step {

    public VerticalStep() {
        super(WidgetType.VERTICAL_STEP);
    }

}
