/*
 * Text view styled with the PIN input field's help text style from the theme. Each constructor
 * applies the current theme, and onThemeChanged skips themes whose name equals the one last
 * applied, recorded in themeName.
 */
package com.zenbefen.android.widget.themed.text;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.widget.ThemeChangeListener;
import com.zenbefen.android.widget.themed.ThemedTextView;

public class PinHelpTextView extends ThemedTextView implements ThemeChangeListener {

    private String themeName;

    public PinHelpTextView(Context context) {
        super(context);
        this.onThemeChanged(ThemeManager.getInstance().getCurrentTheme());
    }

    public PinHelpTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.onThemeChanged(ThemeManager.getInstance().getCurrentTheme());
    }

    public PinHelpTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.onThemeChanged(ThemeManager.getInstance().getCurrentTheme());
    }

    @Override
    public void onThemeChanged(AppTheme theme) {
        if (TextUtils.equals(theme.getName(), themeName)) {
            return;
        }
        this.themeName = theme.getName();

        // The help style is taken directly from the widget settings as a style object, not looked
        // up by name through theme.getTextStyle.
        applyTheme(theme, theme.widgetSettings.inputPinField.getHelpTextStyle());
    }

    public String getThemeName() {
        return themeName;
    }
}
