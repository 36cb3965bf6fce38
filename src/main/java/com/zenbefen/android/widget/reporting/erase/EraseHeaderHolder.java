/*
 * Section header row, set up once at creation because it has no per-position data. It finds a
 * separator and a title view in the inflated layout and colours the separator from the current
 * theme's body separator colour and alpha. It then styles the title with the body label text style
 * and sets its text from a string resource.
 */
package com.zenbefen.android.widget.reporting.erase;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenbefen.android.AppResources;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.styles.settings.Body;
import com.zenbefen.android.widget.themed.ThemedTextView;

class EraseHeaderHolder extends RecyclerView.ViewHolder {

    EraseHeaderHolder(View view, int titleRes) {
        super(view);

        View separatorView = view.findViewById(AppResources.IdRes.separator);
        TextView titleView = (TextView) view.findViewById(AppResources.IdRes.title);

        AppTheme theme = ThemeManager.getInstance().getCurrentTheme();

        Body bodyStyle = theme.widgetSettings.body;
        separatorView.setBackgroundColor(theme.parseColor(bodyStyle.getSeparatorColor(), bodyStyle.getSeparatorAlpha()));

        ThemedTextView.applyStyle(titleView, theme, theme.getTextStyle(bodyStyle.getLabelTextStyle()));

        titleView.setText(titleRes);
    }
}
