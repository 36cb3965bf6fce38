/*
 * Shows the NOTIFICATION widget type as an icon tinted with the theme's default color for that
 * type.
 */
package com.zenbefen.android.widget.dashboard.factory.notifications;

import android.content.Context;
import android.view.View;

import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.widget.dashboard.factory.IconWidget;

public class NotificationWidget extends IconWidget {

    public NotificationWidget() {
        super(WidgetType.NOTIFICATION);
    }

    @Override
    protected void onApplyTheme(Context context, View root, ThemeManager themeManager, AppTheme theme, Widget widget) {
        // The tint is set only when the theme is applied; this class adds nothing for widget
        // updates.
        int color = theme.getDefaultColor(WidgetType.NOTIFICATION);
        setIconColor(color);
    }

}
