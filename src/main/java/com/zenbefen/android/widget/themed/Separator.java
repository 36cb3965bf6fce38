/*
 * Draws a thin line view whose colour comes from the theme's body separator colour and alpha,
 * applied at construction and again whenever onThemeChanged gets a theme with a different name.
 */
package com.zenbefen.android.widget.themed;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.zenbefen.android.AppResources;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.styles.settings.Body;
import com.zenbefen.android.widget.ThemeChangeListener;

public class Separator extends View implements ThemeChangeListener {

    private String themeName;

    public Separator(Context context) {
        super(context);
        setup();
    }

    public Separator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public Separator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup();
    }

    private void setup() {
        int height = getResources().getDimensionPixelSize(AppResources.dimen.separator_height);

        // The same dimension bounds both width and height, so the view keeps the separator
        // thickness whether it is laid out as a horizontal or a vertical line.
        setMinimumHeight(height);
        setMinimumWidth(height);

        onThemeChanged(ThemeManager.getInstance().getCurrentTheme());
    }

    @Override
    public void onThemeChanged(AppTheme newTheme) {
        // Repeated calls with an unchanged theme name leave the colour as it is.
        if (!TextUtils.equals(newTheme.getName(), themeName)) {
            themeName = newTheme.getName();

            Body body = newTheme.widgetSettings.body;
            setBackgroundColor(newTheme.parseColor(body.getSeparatorColor(), body.getSeparatorAlpha()));
        }
    }

    public String getThemeName() {
        return themeName;
    }

}
