/*
 * Holds the header row of a report source. At creation it finds the block view, colours the
 * separator with the current theme's settings-body separator colour and alpha, and themes the
 * block. bind fills in the title, the icon and a device-count subtitle.
 */
package com.zenbefen.android.widget.reports.devices;

import android.content.res.Resources;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.zenbefen.android.AppResources;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.styles.settings.Body;
import com.zenbefen.android.widget.block.TitleSubtitleArrowBlock;

class SourceViewHolder extends RecyclerView.ViewHolder {

    private TitleSubtitleArrowBlock block;

    SourceViewHolder(View view) {
        super(view);
        this.block = (TitleSubtitleArrowBlock) view.findViewById(AppResources.IdRes.block);

        AppTheme theme = ThemeManager.getInstance().getCurrentTheme();
        Body body = theme.widgetSettings.body;
        int color = theme.parseColor(body.getSeparatorColor(), body.getSeparatorAlpha());
        view.findViewById(AppResources.IdRes.separator).setBackgroundColor(color);

        block.applyTheme(theme);
    }

    void bind(String templateName, String iconName, int allDeviceCount) {
        block.setTitle(templateName);
        block.setIcon(iconName);

        Resources res = block.getResources();
        // The count is passed twice, once to pick the plural form and once as the value that form
        // formats.
        block.setSubtitle(res.getString(AppResources.StringRes.format_devices_selection,
                res.getQuantityString(AppResources.PluralsRes.devices, allDeviceCount, allDeviceCount)));
    }

}
