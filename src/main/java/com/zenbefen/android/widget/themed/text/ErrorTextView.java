/*
 * Text view styled with the theme's login error text style, resolved by name through the theme.
 * Each constructor applies the current theme at once, and onThemeChanged re-applies only when the
 * incoming theme's name differs from the one last applied.
 */
package com.zenbefen.android.widget.themed.text;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.widget.ThemeChangeListener;
import com.zenbefen.android.widget.themed.ThemedTextView;

public class ErrorTextView extends ThemedTextView implements ThemeChangeListener {

    private String themeName;

    public ErrorTextView(Context context) {
        super(context);
        this.onThemeChanged(ThemeManager.getInstance().getCurrentTheme());
    }

    public ErrorTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.onThemeChanged(ThemeManager.getInstance().getCurrentTheme());
    }

    public ErrorTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.onThemeChanged(ThemeManager.getInstance().getCurrentTheme());
    }

    @Override
    public void onThemeChanged(AppTheme theme) {
        // Names are compared with TextUtils.equals, so repeating the same theme is a no-op, and
        // getThemeName reports the last one applied.
        if (TextUtils.equals(theme.getName(), themeName)) {
            return;
        }
        this.themeName = theme.getName();

        applyTheme(theme, theme.getTextStyle(theme.login.loginErrorTextStyle));
    }

    public String getThemeName() {
        return themeName;
    }
}
