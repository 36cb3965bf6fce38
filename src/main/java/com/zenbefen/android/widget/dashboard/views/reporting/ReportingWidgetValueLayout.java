/*
 * Hosts one ReportingValueView that fills the whole layout, gives it a fixed resource id and
 * passes theme changes on to it. Each of the three constructors calls init right after its super
 * constructor, so the value view exists before getValueView or applyTheme can be called.
 */
package com.zenbefen.android.widget.dashboard.views.reporting;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.zenbefen.android.AppResources;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.widget.dashboard.views.WidgetLinearLayout;

public class ReportingWidgetValueLayout extends WidgetLinearLayout {

    private ReportingValueView valueView;

    public ReportingWidgetValueLayout(Context context) {
        super(context);
        init(context);
    }

    public ReportingWidgetValueLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ReportingWidgetValueLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    protected void init(Context context) {
        valueView = new ReportingValueView(context);
        // The fixed id lets code holding only this layout find the value view through
        // findViewById.
        valueView.setId(AppResources.IdRes.value);

        LinearLayout.LayoutParams lp =
                new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(valueView, lp);
    }

    public void applyTheme(AppTheme appTheme) {
        valueView.applyTheme(appTheme);
    }

    public ReportingValueView getValueView() {
        return valueView;
    }

}
