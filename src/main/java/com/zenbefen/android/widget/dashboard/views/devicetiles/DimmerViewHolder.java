/*
 * Wraps a dimmer tile layout for the adapter: the constructor registers the selection listener
 * once, and each bind passes the template, or the tile with its device name and icon, on to the
 * layout. The theme is looked up and applied only when the theme name differs from the last one
 * used, so rebinding with the same theme skips that work. Press and release animate the tile's
 * scale and toggle its clickability.
 */
package com.zenbefen.android.widget.dashboard.views.devicetiles;

import android.text.TextUtils;
import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zenbefen.android.model.enums.TextAlignment;
import com.zenbefen.android.model.widget.interfaces.devicetiles.DimmerTileTemplate;
import com.zenbefen.android.model.widget.interfaces.devicetiles.Tile;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.widget.list.touch.PressFeedback;

class DimmerViewHolder extends RecyclerView.ViewHolder implements PressFeedback {

    /**
     * Last theme name applied; null until the first bind, which therefore always sets the theme.
     */
    private String themeName;

    /**
     * The item view must be a DimmerTileLayout, or the cast fails.
     */
    DimmerViewHolder(View itemView, DimmerTileLayout.OnSelectedChangedListener listener) {
        super(itemView);
        DimmerTileLayout tileLayout = (DimmerTileLayout) itemView;
        tileLayout.setOnSelectedChangedListener(listener);
    }

    public void bindTemplate(DimmerTileTemplate template, String themeName, int sizeLevel, TextAlignment alignment, int style) {
        DimmerTileLayout tileLayout = (DimmerTileLayout) itemView;

        if (this.themeName == null || !TextUtils.equals(themeName, this.themeName)) {
            tileLayout.setAppTheme(ThemeManager.getInstance().getThemeOrDefault(themeName));
            this.themeName = themeName;
        }

        tileLayout.bindTemplate(template, alignment, sizeLevel, style);
    }

    public void bindTile(Tile tile, DimmerTileTemplate template, String themeName, int sizeLevel, TextAlignment alignment, int style, boolean disableOffline, String deviceName, String iconName) {
        DimmerTileLayout tileLayout = (DimmerTileLayout) itemView;

        if (this.themeName == null || !TextUtils.equals(themeName, this.themeName)) {
            tileLayout.setAppTheme(ThemeManager.getInstance().getThemeOrDefault(themeName));
            this.themeName = themeName;
        }

        tileLayout.bindTile(template, tile, alignment, deviceName, iconName, sizeLevel, style, disableOffline);
    }

    /**
     * Grows the tile to 110% over the platform short animation time and makes it unclickable until
     * onRelease restores both.
     */
    @Override
    public void onPress() {
        itemView.setClickable(false);
        ViewCompat.animate(itemView).scaleX(1.1f).scaleY(1.1f)
                .setDuration(itemView.getResources().getInteger(android.R.integer.config_shortAnimTime))
                .start();
    }

    @Override
    public void onRelease() {
        itemView.setClickable(true);
        ViewCompat.animate(itemView).scaleX(1f).scaleY(1f)
                .setDuration(itemView.getResources().getInteger(android.R.integer.config_shortAnimTime))
                .start();
    }

}
