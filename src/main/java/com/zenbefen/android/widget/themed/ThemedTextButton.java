/*
 * Sets the theme's typeface on a standard app-compat button at construction and whenever
 * onThemeChanged is called; only the font and the subpixel text flag change, not colours or size.
 */
package com.zenbefen.android.widget.themed;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.widget.ThemeChangeListener;

public class ThemedTextButton extends AppCompatButton implements ThemeChangeListener {

    private String themeName;

    public ThemedTextButton(Context context) {
        super(context);
        onThemeChanged(ThemeManager.getInstance().getCurrentTheme());
    }

    public ThemedTextButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        onThemeChanged(ThemeManager.getInstance().getCurrentTheme());
    }

    public ThemedTextButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        onThemeChanged(ThemeManager.getInstance().getCurrentTheme());
    }

    /**
     * Unlike the other themed widgets this has no same-name check, so each call reloads the
     * typeface and sets the paint flag again.
     */
    @Override
    public void onThemeChanged(AppTheme theme) {
        themeName = theme.getName();

        Context context = getContext();

        Typeface tf = ThemeManager.getInstance().getTypeface(theme, context);
        // A null typeface leaves the button's current font in place.
        if (tf != null) {
            this.setTypeface(tf);
            this.setPaintFlags(getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        }
    }

    public String getThemeName() {
        return themeName;
    }
}
