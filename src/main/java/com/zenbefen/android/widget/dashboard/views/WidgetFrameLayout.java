/*
 * Frame layout base for widget roots that forwards applyTheme to onThemeChanged. Each concrete
 * subclass implements onThemeChanged from ThemeChangeListener for its content, so whoever themes
 * the widget only needs to call applyTheme.
 */
package com.zenbefen.android.widget.dashboard.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.widget.ThemeChangeListener;

/**
 * Root of a dashboard widget laid out as a frame. BaseWidget themes the layered widget background
 * of such roots; the content is themed by the subclass through onThemeChanged.
 */
public abstract class WidgetFrameLayout extends FrameLayout implements ThemeChangeListener {

    public WidgetFrameLayout(Context context) {
        super(context);
    }

    public WidgetFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WidgetFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public WidgetFrameLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Entry point for theming the content; all the work happens in the subclass's onThemeChanged.
     */
    public void applyTheme(AppTheme appTheme) {
        onThemeChanged(appTheme);
    }

}
