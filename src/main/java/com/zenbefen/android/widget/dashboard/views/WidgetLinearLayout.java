/*
 * Abstract linear layout for widget roots. Each subclass must implement applyTheme for its own
 * children, while this class only passes the view constructors through.
 */
package com.zenbefen.android.widget.dashboard.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.zenbefen.android.themes.AppTheme;

/**
 * Root of a dashboard widget laid out as a linear layout. BaseWidget themes the layered widget
 * background of such roots; each subclass themes its own children in applyTheme.
 */
public abstract class WidgetLinearLayout extends LinearLayout {

    public WidgetLinearLayout(Context context) {
        super(context);
    }

    public WidgetLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WidgetLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Called with the current theme. Implementations style each of their child views.
     */
    public abstract void applyTheme(AppTheme appTheme);

}
