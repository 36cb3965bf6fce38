/*
 * Shows a reporting widget's value inside a ReportingWidgetValueLayout that serves as the root
 * view. Theming applies the theme to the layout and sets the value text's font size from the
 * widget. Each update rebinds the value view to the ReportingWidget. The layout is cast from root
 * on every call, so no view reference is kept and bind and unbind are empty.
 */
package com.zenbefen.android.widget.dashboard.factory.general;

import android.content.Context;
import android.view.View;

import com.zenbefen.android.AppResources;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.other.reporting.ReportingWidget;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.widget.dashboard.factory.BaseWidget;
import com.zenbefen.android.widget.dashboard.views.reporting.ReportingWidgetValueLayout;

public class ReportsWidget extends BaseWidget {

    public ReportsWidget() {
        super(AppResources.LayoutRes.control_reports);
    }

    @Override
    protected void onApplyTheme(Context context, View root, ThemeManager themeManager, AppTheme theme, Widget widget) {
        ReportingWidgetValueLayout valueLayout = (ReportingWidgetValueLayout) root;
        valueLayout.applyTheme(theme);

        ReportingWidget reportingWidget = (ReportingWidget) widget;

        // Font size is set here and not in onWidgetUpdate, so in this class it is reapplied only
        // when onApplyTheme runs.
        valueLayout.getValueView().getValueTextView().setFontSize(reportingWidget.getFontSize());
    }

    @Override
    protected void onBind(Context context, View root, Project project, Widget widget) {
    }

    @Override
    public void onWidgetUpdate(View root, Project project, Widget widget) {
        ReportingWidgetValueLayout valueLayout = (ReportingWidgetValueLayout) root;
        ReportingWidget reportingWidget = (ReportingWidget) widget;
        valueLayout.getValueView().bind(reportingWidget);
    }

    @Override
    protected void onUnbind(View root) {
    }

}
