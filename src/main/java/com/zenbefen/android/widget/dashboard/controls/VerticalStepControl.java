/*
 * Vertical step control where StepWidget supplies the behaviour and this class only picks the
 * arrows: down for the minimum side, up for the maximum.
 */
package com.zenbefen.android.widget.dashboard.controls;

import com.zenbefen.android.AppResources;
import com.zenbefen.android.model.enums.WidgetType;

/**
 * Vertical step widget implementation.
 */
public class VerticalStepControl extends StepWidget {

    public VerticalStepControl() {
        super(WidgetType.VERTICAL_STEP);
    }

    @Override
    protected int getArrowIcon(boolean isMin) {
        return isMin ? AppResources.DrawableRes.ic_arrow_bottom : AppResources.DrawableRes.ic_arrow_top;
    }
}
