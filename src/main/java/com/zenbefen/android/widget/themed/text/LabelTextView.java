/*
 * Upper-case label text view whose style comes from the theme and is chosen by an integer
 * labelType read from the labelType XML attribute. A labelType of 1 picks the timer interval
 * border style. Every other value picks the body label style, including the default 0 used when
 * the attribute is missing or the view is built from code. Each constructor sets labelType first
 * and only then calls init, which applies the current theme.
 */
package com.zenbefen.android.widget.themed.text;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.zenbefen.android.AppResources;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.widget.ThemeChangeListener;
import com.zenbefen.android.widget.themed.ThemedTextView;

public class LabelTextView extends ThemedTextView implements ThemeChangeListener {

    private String themeName;
    private final int labelType;

    public LabelTextView(Context context) {
        super(context);
        this.labelType = 0;
        init();
    }

    public LabelTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        final TypedArray attributes = context.getTheme().obtainStyledAttributes(attrs, AppResources.AttrIds.LabelTextView, 0, 0);
        try {
            labelType = attributes.getInteger(AppResources.AttrIds.LabelTextView_labelType, 0);
        } finally {
            // Recycled in finally so the TypedArray is returned even if reading the attribute
            // throws.
            attributes.recycle();
        }
        init();
    }

    public LabelTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        final TypedArray attributes = context.getTheme().obtainStyledAttributes(attrs, AppResources.AttrIds.LabelTextView, 0, 0);
        try {
            labelType = attributes.getInteger(AppResources.AttrIds.LabelTextView_labelType, 0);
        } finally {
            attributes.recycle();
        }
        init();
    }

    private void init() {
        this.setAllCaps(true);
        this.onThemeChanged(ThemeManager.getInstance().getCurrentTheme());
    }

    @Override
    public void onThemeChanged(AppTheme theme) {
        // A repeated theme name means nothing to restyle; labelType is final, so the style choice
        // never changes after construction.
        if (TextUtils.equals(theme.getName(), themeName)) {
            return;
        }
        this.themeName = theme.getName();

        if (labelType == 1) {
            applyTheme(theme, theme.widgetSettings.timer.getIntervalBorderTextStyle());
        } else {
            applyTheme(theme, theme.widgetSettings.body.getLabelTextStyle());
        }
    }

    public String getThemeName() {
        return themeName;
    }
}
