/*
 * A widget frame for the tile grid that applies the dashboard's horizontal padding only when the
 * current theme's tile style asks for it. setHorizontalPadding always stores the start and end
 * padding it receives and applies them when the flag is on. onThemeChanged reads the flag for each
 * new theme name and reapplies the stored padding, so the two calls may arrive in either order.
 */
package com.zenbefen.android.widget.dashboard.views.devicetiles;

import android.annotation.TargetApi;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.styles.widgets.DeviceTilesStyle;
import com.zenbefen.android.widget.ThemeChangeListener;
import com.zenbefen.android.widget.dashboard.WidgetGridLayout;
import com.zenbefen.android.widget.dashboard.views.WidgetFrameLayout;

public class TilesWidgetLayout extends WidgetFrameLayout implements WidgetGridLayout.PaddingAwareChild, ThemeChangeListener {

    private String themeName;
    private boolean dashboardPadding;

    /**
     * Kept so that a later theme change can apply padding received before it.
     */
    private int paddingStart;
    private int paddingEnd;

    public TilesWidgetLayout(Context context) {
        super(context);
    }

    public TilesWidgetLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TilesWidgetLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public TilesWidgetLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void setHorizontalPadding(int paddingStart, int paddingEnd) {
        this.paddingStart = paddingStart;
        this.paddingEnd = paddingEnd;

        if (dashboardPadding) {
            setPaddingRelative(paddingStart, getPaddingTop(), paddingEnd, getPaddingBottom());
        }
    }

    @Override
    public boolean isColumnSized() {
        // Reports the layout as column-sized exactly when dashboard padding is on.
        return dashboardPadding;
    }

    @Override
    public void onThemeChanged(AppTheme appTheme) {
        String currentThemeName = appTheme.getName();
        // The same theme name returns early. The first call always applies, because themeName
        // starts null.
        if (themeName != null && TextUtils.equals(currentThemeName, themeName)) {
            return;
        }

        DeviceTilesStyle tilesStyle = appTheme.widget.deviceTiles;

        themeName = appTheme.getName();
        dashboardPadding = tilesStyle.isDashboardPadding();

        if (dashboardPadding) {
            setPaddingRelative(paddingStart, getPaddingTop(), paddingEnd, getPaddingBottom());
        }
    }

    public String getThemeName() {
        return themeName;
    }

}
