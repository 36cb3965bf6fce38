/*
 * Text view for prompts, styled from the theme's body prompt text style, falling back to the PIN
 * field help style when the theme names no prompt style. The current theme is applied in every
 * constructor and again on each change to a differently named theme.
 */
package com.zenbefen.android.widget.themed.text;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.widget.ThemeChangeListener;
import com.zenbefen.android.widget.themed.ThemedTextView;

public class PromptTextView extends ThemedTextView implements ThemeChangeListener {

    private String themeName;

    public PromptTextView(Context context) {
        super(context);
        this.onThemeChanged(ThemeManager.getInstance().getCurrentTheme());
    }

    public PromptTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.onThemeChanged(ThemeManager.getInstance().getCurrentTheme());
    }

    public PromptTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.onThemeChanged(ThemeManager.getInstance().getCurrentTheme());
    }

    @Override
    public void onThemeChanged(AppTheme theme) {
        if (TextUtils.equals(theme.getName(), themeName)) {
            return;
        }
        this.themeName = theme.getName();

        final String promptTextStyle = theme.widgetSettings.body.getPromptTextStyle();
        // A null name has nothing to resolve through getTextStyle, so the PIN help style, already
        // a style object, is applied instead.
        if (promptTextStyle == null) {
            applyTheme(theme, theme.widgetSettings.inputPinField.getHelpTextStyle());
        } else {
            applyTheme(theme, theme.getTextStyle(promptTextStyle));
        }
    }

    public String getThemeName() {
        return themeName;
    }
}
