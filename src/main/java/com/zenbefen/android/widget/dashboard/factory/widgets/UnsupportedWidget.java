/*
 * Placeholder widget for types that cannot be shown, displaying the type's title and a
 * not-supported prompt. onBind caches the value text view, which onWidgetUpdate,
 * setEnabledRecursive and onApplyTheme then use, so they rely on onBind having run first.
 */
package com.zenbefen.android.widget.dashboard.factory.widgets;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zenbefen.android.AppResources;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.widget.dashboard.factory.BaseWidget;

/**
 * Unsupported widget.
 */
public class UnsupportedWidget extends BaseWidget {

    private TextView valueView;

    public UnsupportedWidget() {
        super(AppResources.LayoutRes.control_not_supported);
    }

    @Override
    protected void onBind(Context context, View view, Project project, Widget widget) {
        this.valueView = (TextView) view.findViewById(AppResources.IdRes.value);
    }

    @Override
    protected void onUnbind(View view) {
    }

    @Override
    public void setEnabledRecursive(View view, Project project, Widget widget, boolean enabled) {
        super.setEnabledRecursive(view, project, widget, enabled);

        // Enabled shows the view fully (1), disabled dims it to 0.5. In the
        // disabled state, the title and value at 1 appear at the parent's 0.5.
        view.setAlpha(enabled ? 1f : 0.5f);
        TextView titleView = getTitleView();
        titleView.setAlpha(1f);
        valueView.setAlpha(1f);
    }

    @Override
    public void onWidgetUpdate(View view, Project project, Widget widget) {
        // The title comes from the type's title resource, not from the widget's own label.
        WidgetType widgetType = widget.getType();

        // update title
        setTitle(view.getResources().getString(widgetType.getTitleResId()));

        valueView.setText(AppResources.StringRes.prompt_not_supported);
    }

    @Override
    protected void onApplyTheme(Context context, View view, ThemeManager themeManager, AppTheme appTheme, Widget widget) {
        // The value text takes the color of the theme's name-label text style.
        valueView.setTextColor(appTheme.parseColor(appTheme.getTextStyle(appTheme.widget.getNameLabelTextStyle())));
    }

}
