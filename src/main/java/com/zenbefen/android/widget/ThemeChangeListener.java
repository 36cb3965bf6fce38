package com.zenbefen.android.widget;

import com.zenbefen.android.themes.AppTheme;

/**
 * Implemented by widgets that apply an {@link AppTheme} to their UI.
 */
public interface ThemeChangeListener {
    /**
     * Receives the theme to apply to this widget's UI.
     */
    void onThemeChanged(AppTheme theme);
}
