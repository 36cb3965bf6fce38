/*
 * Toolbar that paints its background, title text, navigation icon tint and elevation from the app
 * theme that ThemeManager reports. Each constructor applies the current theme at once, and
 * onThemeChanged can later apply another one, skipping the work when the theme name matches the
 * one last recorded. The recorded name, the icon tint and the shadow switch are shared state:
 * setNavigationIcon tints new icons with the stored tint, and setShadowEnabled looks the recorded
 * theme up again to rebuild the elevation.
 */
package com.zenbefen.android.widget.themed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.Toolbar;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.view.ViewCompat;

import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.styles.Header;
import com.zenbefen.android.themes.styles.ShadowStyle;
import com.zenbefen.android.themes.styles.TextStyle;
import com.zenbefen.android.widget.ThemeChangeListener;

/**
 * Dynamically themed version of toolbar.
 */
public class ThemedToolbar extends Toolbar implements ThemeChangeListener {

    /**
     * Name of the last theme applied while a title view existed; it stays null until a title view
     * is found, so each call reapplies the theme in full until then.
     */
    private String currentThemeName;
    /**
     * Tint for navigation icons; white until a theme supplies its header icon color.
     */
    private int iconColor = Color.WHITE;
    private boolean shadowEnabled = true;

    public ThemedToolbar(Context context) {
        super(context);
        onThemeChanged(ThemeManager.getInstance().getCurrentTheme());
    }

    public ThemedToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        onThemeChanged(ThemeManager.getInstance().getCurrentTheme());
    }

    public ThemedToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        onThemeChanged(ThemeManager.getInstance().getCurrentTheme());
    }

    @Override
    public void setTitle(@StringRes int resId) {
        setTitle(getResources().getString(resId));
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
    }

    @Override
    public void setNavigationIcon(@DrawableRes int resId) {
        // Resolving the resource and passing it through the Drawable overload gives resource icons
        // the same tint.
        Drawable navIcon = AppCompatResources.getDrawable(getContext(), resId);
        setNavigationIcon(navIcon);
    }

    @Override
    public void setNavigationIcon(Drawable icon) {
        super.setNavigationIcon(icon);
        if (icon != null) {
            // Icons set before any theme is applied keep the default white tint; onThemeChanged
            // retints the current icon later.
            icon.setColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP);
        }
    }

    @Override
    public void onThemeChanged(AppTheme theme) {
        // A matching name means this theme is already applied; a null recorded name never matches
        // a named theme.
        if (TextUtils.equals(theme.getName(), currentThemeName)) {
            return;
        }

        Header headerStyle = theme.header;
        setBackgroundColor(theme.parseColor(headerStyle.getBackgroundColor()));

        TextStyle textStyle = theme.getTextStyle(headerStyle.getTextStyle());
        // The title view is matched by its text, so it is null while no title has been set.
        TextView titleView = getToolbarTitle();
        if (titleView != null) {
            currentThemeName = theme.getName(); //setting as current theme name only when there is a title textView
            ThemedTextView.applyStyle(titleView, theme, textStyle);
            titleView.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);
            titleView.setTextIsSelectable(false);
        }

        iconColor = theme.parseColor(headerStyle.getIconColor());
        Drawable drawable = getNavigationIcon();
        if (drawable != null) {
            drawable.setColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP);
        }

        // With shadows off, the elevation is forced to zero so a shadow from an earlier theme does
        // not remain.
        if (shadowEnabled) {
            applyShadow(theme);
        } else {
            ViewCompat.setElevation(this, 0);
        }
    }

    public void setShadowEnabled(boolean enabled) {
        if (this.shadowEnabled == enabled) {
            return;
        }
        this.shadowEnabled = enabled;

        if (enabled) {
            ThemeManager themeManager = ThemeManager.getInstance();
            // With no recorded theme name the current theme is used; otherwise the recorded theme
            // is looked up again, falling back to a default when it is not found.
            AppTheme theme = (currentThemeName == null) ? themeManager.getCurrentTheme() : themeManager.getThemeOrDefault(currentThemeName);
            applyShadow(theme);
        } else {
            ViewCompat.setElevation(this, 0);
        }
    }

    private void applyShadow(AppTheme theme) {
        // If the theme has no matching shadow style, the elevation is left as it was.
        ShadowStyle shadowStyle = theme.getShadowStyle(theme.header.getShadow());
        if (shadowStyle != null) {
            ViewCompat.setElevation(this, (float) shadowStyle.getElevation(getContext()));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // The bounds outline makes the elevation shadow follow the view's rectangle; this
                // outline API exists only from Lollipop.
                setOutlineProvider(ViewOutlineProvider.BOUNDS);
            }
        }
    }

    public String getThemeName() {
        return currentThemeName;
    }

    private TextView getToolbarTitle() {
        int childCount = getChildCount();
        View childView;
        TextView titleTextView = null;

        // Title and subtitle can both be text views among the children, so a child counts as the
        // title only when its text equals the current title; the first match wins, and null means
        // none matched.
        for (int i = 0; i < childCount; i++) {
            childView = getChildAt(i);
            if (childView instanceof AppCompatTextView) {
                titleTextView = (AppCompatTextView) childView;
                if (TextUtils.equals(getTitle(), titleTextView.getText())) {
                    return titleTextView;
                }
            }
        }
        return null;
    }

}
