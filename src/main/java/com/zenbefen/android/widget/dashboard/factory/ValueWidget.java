/*
 * Base for widgets built on the default value layout. The root view must be a WidgetValueLayout,
 * because onBind, onWidgetUpdate and onApplyTheme all cast it. The title goes through the layout's
 * own title view and its show and hide methods. Subclasses style the value view once per bind and
 * choose a font size, which is applied when the theme is applied.
 */
package com.zenbefen.android.widget.dashboard.factory;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.zenbefen.android.AppResources;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.enums.FontSize;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.widget.dashboard.views.WidgetValueLayout;
import com.zenbefen.android.widget.themed.FontSizeDependentTextView;

public abstract class ValueWidget extends BaseWidget {

    public ValueWidget(WidgetType widgetType) {
        super(AppResources.LayoutRes.control_default_value, widgetType.getEmptyTitleResId());
    }

    @Override
    protected void onBind(Context context, View view, Project project, Widget widget) {
        // The cast holds only while the inflated layout's root is a WidgetValueLayout.
        WidgetValueLayout valueLayout = (WidgetValueLayout) view;

        FontSizeDependentTextView valueView = valueLayout.getValueView();
        styleValueView(valueView);
    }

    protected abstract void styleValueView(FontSizeDependentTextView valueView);

    @Override
    public void onWidgetUpdate(View view, Project project, Widget widget) {
        WidgetValueLayout valueLayout = (WidgetValueLayout) view;

        final String title = widget.getLabel();
        // Optional-title types hide the title on an empty label and show it otherwise. Other types
        // keep the title and show the placeholder text on an empty label.
        if (widget.getType().isTitleOptional()) {
            if (TextUtils.isEmpty(title)) {
                valueLayout.hideTitle();
            } else {
                valueLayout.showTitle();
                valueLayout.getTitleView().setText(title);
            }
        } else {
            setTextOrDefault(valueLayout.getTitleView(), title);
        }
    }

    /**
     * Nothing is cached, so there is nothing to release.
     */
    @Override
    protected void onUnbind(View view) {
    }

    @Override
    protected void onApplyTheme(Context context, View view, ThemeManager themeManager, AppTheme appTheme, Widget widget) {
        WidgetValueLayout valueLayout = (WidgetValueLayout) view;
        valueLayout.applyTheme(appTheme);

        FontSizeDependentTextView valueView = valueLayout.getValueView();
        // The font size is read from the widget only here, so it is refreshed only when
        // onApplyTheme runs.
        valueView.setFontSize(getFontSize(widget));
    }

    protected abstract FontSize getFontSize(Widget widget);
}
