/*
 * Binds the "add tile" item of the tile grid. It themes the add icon and label once for each theme
 * name, keeps the item's background color, and shows the label only when the grid already holds
 * tiles. The theme lookup runs only when the theme name differs from the last bind. The background
 * is set only when the color differs from the last bind. Repeated binds with the same theme and
 * color therefore only touch the label's visibility and text color.
 */
package com.zenbefen.android.widget.dashboard.views.devicetiles;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenbefen.android.R;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.styles.widgets.DeviceTilesStyle;
import com.zenbefen.android.widget.themed.ThemedTextView;

class AddTileViewHolder extends RecyclerView.ViewHolder {

    private boolean light = false;
    private int lightColor = Color.WHITE;
    private int darkColor = Color.BLACK;

    /**
     * Starts at 0, so a first bind with a bgColor of 0 leaves the view's background as inflated.
     */
    private int backgroundColor = 0;

    private ImageView icon;
    private TextView label;

    private String themeName;

    AddTileViewHolder(View itemView) {
        super(itemView);
        icon = (ImageView) itemView.findViewById(R.id.image_add);
        icon.setColorFilter(Color.WHITE);

        label = (TextView) itemView.findViewById(R.id.text_add);
    }

    public void bind(String theme, int tileCount, int bgColor) {
        // The null check makes the first bind apply the theme even for a null name, since
        // TextUtils.equals(null, null) is true.
        if (themeName == null || !TextUtils.equals(themeName, theme)) {
            themeName = theme;

            AppTheme appTheme = ThemeManager.getInstance().getThemeOrDefault(themeName);

            DeviceTilesStyle tilesStyle = appTheme.widget.deviceTiles;

            icon.setColorFilter(appTheme.parseColor(tilesStyle.getButtonColor()));

            ThemedTextView.applyStyle(label, appTheme, appTheme.getTextStyle(tilesStyle.getTemplateTitleTextStyle()));
            darkColor = tilesStyle.getDarkColor(appTheme);
            lightColor = tilesStyle.getLightColor(appTheme);
            light = appTheme.isLight();
        }

        if (bgColor != backgroundColor) {
            backgroundColor = bgColor;
            this.itemView.setBackgroundColor(bgColor);
        }

        // With no tiles the label is hidden. Otherwise it gets dark text on a light theme and
        // light text on a dark one. The visibility checks skip calls that would change nothing.
        if (tileCount == 0) {
            if (label.getVisibility() != View.GONE) {
                label.setVisibility(View.GONE);
            }
        } else {
            if (label.getVisibility() != View.VISIBLE) {
                label.setVisibility(View.VISIBLE);
            }
            if (light) {
                label.setTextColor(darkColor);
            } else {
                label.setTextColor(lightColor);
            }
        }
    }

}
