/*
 * Shows the EMAIL widget type as an icon whose tint comes from the theme's mail style color.
 */
package com.zenbefen.android.widget.dashboard.factory.notifications;

import android.content.Context;
import android.view.View;

import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.widget.dashboard.factory.IconWidget;

public class EmailWidget extends IconWidget {

    public EmailWidget() {
        super(WidgetType.EMAIL);
    }

    @Override
    protected void onApplyTheme(Context context, View root, ThemeManager themeManager, AppTheme theme, Widget widget) {
        // Unlike the Bluetooth widgets, this parses the color from the mail style without a
        // separate alpha value.
        int color = theme.parseColor(theme.widget.mail.getColor());
        setIconColor(color);
    }

}
