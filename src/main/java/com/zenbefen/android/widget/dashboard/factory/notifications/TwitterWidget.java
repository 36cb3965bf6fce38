/*
 * Shows a Twitter widget as an icon whose image reflects whether the widget holds a secret, tinted
 * with the theme's twitter color. onApplyTheme parses and caches that color. Each onWidgetUpdate
 * reapplies the color together with the on or off icon.
 */
package com.zenbefen.android.widget.dashboard.factory.notifications;

import android.content.Context;
import android.view.View;

import com.zenbefen.android.AppResources;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.notifications.Twitter;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.widget.dashboard.factory.IconWidget;

public class TwitterWidget extends IconWidget {

    private int color;

    /**
     * The icon starts as the off version until an update finds a secret.
     */
    public TwitterWidget() {
        super(WidgetType.TWITTER, AppResources.DrawableRes.icn_twitter_off);
    }

    @Override
    public void onWidgetUpdate(View root, Project project, Widget widget) {
        String secret = ((Twitter) widget).getSecret();
        // Only null counts as no secret; any other value selects the on icon.
        if (secret != null) {
            setIconAndColor(AppResources.DrawableRes.icn_twitter_on, color);
        } else {
            setIconAndColor(AppResources.DrawableRes.icn_twitter_off, color);
        }
    }

    @Override
    protected void onApplyTheme(Context context, View root, ThemeManager themeManager, AppTheme theme, Widget widget) {
        color = theme.parseColor(theme.widget.twitter.getColor());
        setIconColor(color);
    }

}
