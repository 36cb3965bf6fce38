/*
 * Shows the settings action tile in the device tiles grid and tints its icon so it contrasts with
 * the tile background. bind first refreshes the theme colors, and only when the theme name
 * changes. It then repaints the background and icon, and only when the background color changes,
 * so the contrast choice reads colors the theme step has just set.
 */
package com.zenbefen.android.widget.dashboard.views.devicetiles;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenbefen.android.R;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;

class ActionViewHolder extends RecyclerView.ViewHolder {

    private ImageView settingsIcon;

    private String themeName;

    private int backgroundColor = 0;

    private boolean isLightTheme = true;
    private int darkColor = Color.BLACK;
    private int lightColor = Color.WHITE;

    ActionViewHolder(View itemView) {
        super(itemView);

        settingsIcon = (ImageView) itemView.findViewById(R.id.action_settings);
        settingsIcon.setColorFilter(lightColor);
    }

    public void bind(String themeName, int backgroundColor) {
        // A null stored name means no theme has been loaded yet, so the first bind always reads
        // the theme.
        if (this.themeName == null || !TextUtils.equals(this.themeName, themeName)) {
            this.themeName = themeName;
            AppTheme theme = ThemeManager.getInstance().getThemeOrDefault(themeName);
            isLightTheme = theme.isLight();
            darkColor = theme.getDarkColor();
            lightColor = theme.getLightColor();
        }

        // The stored color starts at 0, so a first bind with background 0 leaves the view as laid
        // out.
        if (backgroundColor != this.backgroundColor) {
            this.backgroundColor = backgroundColor;
            itemView.setBackgroundColor(backgroundColor);

            // A background equal to the theme's dark color gets a light icon, and the reverse. Any
            // other background gets dark icons on light themes and light icons on dark ones.
            if (backgroundColor == darkColor) {
                settingsIcon.setColorFilter(lightColor);
            } else if (backgroundColor == lightColor) {
                settingsIcon.setColorFilter(darkColor);
            } else {
                settingsIcon.setColorFilter(isLightTheme ? darkColor : lightColor);
            }
        }
    }
}
