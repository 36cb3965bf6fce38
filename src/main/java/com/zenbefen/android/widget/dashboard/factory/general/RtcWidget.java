/*
 * Shows the RTC widget type as an icon tinted with the theme's default color for RTC.
 */
package com.zenbefen.android.widget.dashboard.factory.general;

import android.content.Context;
import android.view.View;

import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.widget.dashboard.factory.IconWidget;

public class RtcWidget extends IconWidget {

    public RtcWidget() {
        super(WidgetType.RTC);
    }

    @Override
    protected void onApplyTheme(Context context, View root, ThemeManager themeManager, AppTheme theme, Widget widget) {
        // This class sets the tint only here, when the theme is applied.
        int color = theme.getDefaultColor(WidgetType.RTC);
        setIconColor(color);
    }

}
