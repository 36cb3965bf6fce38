/*
 * Icon widget variant that uses a layout with both a title and an icon. Each update sets the title
 * from the widget's label and, for ColorWidget models, tints the icon with the model's own colour.
 */
package com.zenbefen.android.widget.dashboard.factory;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;

import com.zenbefen.android.AppResources;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.ColorWidget;
import com.zenbefen.android.model.widget.Widget;

public abstract class IconTitleWidget extends IconWidget {

    public IconTitleWidget(WidgetType widgetType) {
        this(AppResources.LayoutRes.control_default_title_icon, widgetType, widgetType.getIconResId());
    }

    IconTitleWidget(int layoutResId, WidgetType widgetType, @DrawableRes int iconResId) {
        super(layoutResId, widgetType, iconResId);
    }

    @Override
    public void onWidgetUpdate(View view, Project project, Widget widget) {
        updateTitle(view, widget);
        if (widget instanceof ColorWidget) {
            ImageView imageView = (ImageView) view.findViewById(AppResources.IdRes.icon);
            // The single-argument setColorFilter tints with SRC_ATOP mode, the same mode
            // IconWidget's setters use.
            imageView.setColorFilter(((ColorWidget) widget).getColor());
        }
    }

    @Override
    protected void onUnbind(View view) {
        // Delegates so that IconWidget drops its cached icon view.
        super.onUnbind(view);
    }
}
