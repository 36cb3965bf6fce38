/*
 * Reuses SliderControl with a vertical layout, and after the base bind centres the title and pin
 * value text. Either view may be absent and is then skipped.
 */
package com.zenbefen.android.widget.dashboard.controls;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.zenbefen.android.AppResources;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.widget.Widget;

/**
 * Vertical Slider widget implementation.
 */
public class VerticalSliderControl extends SliderControl {

    public VerticalSliderControl() {
        super(AppResources.LayoutRes.control_vertical_slider);
    }

    @Override
    protected void onBind(Context context, View rootView, Project project, Widget widget) {
        super.onBind(context, rootView, project, widget);

        // Gravity is set after super.onBind, which supplies these views.
        TextView title = getTitleView();
        if (title != null) {
            title.setGravity(Gravity.CENTER);
        }

        TextView pinValue = getPinLabelView();
        if (pinValue != null) {
            pinValue.setGravity(Gravity.CENTER);
        }
    }

}
