/*
 * Holds a ButtonTileLayout item view and binds either a live tile or a bare template to it,
 * applying the theme only when the theme name changes. Both bind paths cache an offline overlay
 * color and a contrasting text color from the theme's device-tile style, then pass the layout its
 * theme, content and size. A live bind also turns the offline overlay on or off from the tile's
 * online flag. On press the tile scales up and clicks are disabled; on release both are restored.
 */
package com.zenbefen.android.widget.dashboard.views.devicetiles;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zenbefen.android.model.enums.TextAlignment;
import com.zenbefen.android.model.widget.interfaces.devicetiles.ButtonTileTemplate;
import com.zenbefen.android.model.widget.interfaces.devicetiles.Tile;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.styles.widgets.DeviceTilesStyle;
import com.zenbefen.android.widget.list.touch.PressFeedback;

class ButtonTileViewHolder extends RecyclerView.ViewHolder implements PressFeedback {

    /**
     * Null until the first bind, so that bind always reads the theme.
     */
    private String themeName;
    private ButtonTileLayout tileLayout;

    /**
     * Both defaults are replaced on the first bind, because themeName starts null.
     */
    private int offlineColor = Color.GRAY;
    private int textColor = Color.BLACK;

    ButtonTileViewHolder(View itemView, ButtonTileLayout.OnSelectedChangedListener listener) {
        super(itemView);
        // The item view itself must be a ButtonTileLayout; any other view fails this cast when the
        // holder is built.
        this.tileLayout = (ButtonTileLayout) itemView;
        tileLayout.setOnSelectedChangedListener(listener);
    }

    public void bind(Tile tile, ButtonTileTemplate template, String theme, int tileWidth, TextAlignment alignment,
                     int tileCount, boolean showOffline, String deviceName, String widgetName) {
        if (themeName == null || !TextUtils.equals(theme, themeName)) {
            AppTheme appTheme = ThemeManager.getInstance().getThemeOrDefault(theme);
            DeviceTilesStyle tilesStyle = appTheme.widget.deviceTiles;
            offlineColor = appTheme.parseColor(tilesStyle.getOfflineColor(), tilesStyle.getOfflineAlpha());
            // Text color contrasts the theme: the dark color on a light theme, the light color on
            // a dark one.
            textColor = appTheme.isLight() ? appTheme.getDarkColor() : appTheme.getLightColor();
            themeName = theme;

            tileLayout.setAppTheme(ThemeManager.getInstance().getThemeOrDefault(themeName));
        }

        tileLayout.bindTile(tile, template, alignment, deviceName, widgetName, tileWidth, tileCount);

        // The overlay appears only when the caller asks for offline display and the tile reports
        // offline. Every other bind calls clearOffline, so a recycled holder is reset rather than
        // left in the previous tile's state.
        if (showOffline && !tile.isOnline()) {
            tileLayout.showOffline(offlineColor, textColor);
        } else {
            tileLayout.clearOffline();
        }
    }

    /**
     * Binds a template preview without tile data, so no offline overlay is shown or cleared here.
     * The theme handling is the same as in bind.
     */
    public void bindTemplate(ButtonTileTemplate template, String theme, int tileWidth, TextAlignment alignment, int tileCount) {
        if (themeName == null || !TextUtils.equals(theme, themeName)) {
            AppTheme appTheme = ThemeManager.getInstance().getThemeOrDefault(theme);
            DeviceTilesStyle tilesStyle = appTheme.widget.deviceTiles;
            offlineColor = appTheme.parseColor(tilesStyle.getOfflineColor(), tilesStyle.getOfflineAlpha());
            textColor = appTheme.isLight() ? appTheme.getDarkColor() : appTheme.getLightColor();
            themeName = theme;

            tileLayout.setAppTheme(ThemeManager.getInstance().getThemeOrDefault(themeName));
        }

        tileLayout.bindTemplate(template, alignment, tileWidth, tileCount);
    }

    @Override
    public void onPress() {
        // Clicks stay off while pressed and are turned back on in onRelease. The 1.1 scale runs
        // over the platform's short animation time.
        itemView.setClickable(false);

        ViewCompat.animate(itemView)
                .scaleX(1.1f)
                .scaleY(1.1f)
                .setDuration(itemView.getResources().getInteger(android.R.integer.config_shortAnimTime))
                .start();
    }

    @Override
    public void onRelease() {
        // Returns the view to scale 1 over the same duration used by onPress.
        itemView.setClickable(true);

        ViewCompat.animate(itemView)
                .scaleX(1f)
                .scaleY(1f)
                .setDuration(itemView.getResources().getInteger(android.R.integer.config_shortAnimTime))
                .start();
    }

}
