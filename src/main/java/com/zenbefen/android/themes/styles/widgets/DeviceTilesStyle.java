/*
 * Holds the look of device tiles: colors with alphas, text style names, shadow, corner radius and
 * spacing. It also builds BodyPalette objects from the raw palette array plus the resolved dark,
 * light and grid element colors. Dark and light colors are resolved through AppTheme.parseColor on
 * first request and cached in this instance. Later calls reuse the cached value, whatever theme is
 * passed. Both palette builders make a new BodyPalette on every call and refresh it before adding
 * colors.
 */
package com.zenbefen.android.themes.styles.widgets;

import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.palette.BodyPalette;
import com.zenbefen.android.themes.styles.WidgetStyle;

public class DeviceTilesStyle extends WidgetStyle {

    private int offlineColor;
    private float offlineAlpha = 1f;

    private int darkColor;
    private float darkAlpha = 1f;

    private int lightColor;
    private float lightAlpha = 1f;

    /**
     * Raw colors handed to each BodyPalette built by getPallete and getContentPallete.
     */
    private int[] palette;

    private String shadow;

    /**
     * Caches for the parsed dark and light colors, where 0 means not yet computed. If parseColor
     * itself returns 0, the result is not remembered and parsing runs again on the next call.
     */
    private int darkColorValue = 0;
    private int lightColorValue = 0;

    private int gridElementColor;
    private float gridElementAlpha = 1f;

    private int addDeviceButtonColor;
    private int actionLayoutColor;
    private int buttonColor;

    private String tileTitleTextStyle;
    private String tileValueTextStyle;
    private String tileSuffixTextStyle;
    private String tileSortTextStyle;

    private String tileButtonState;

    private String templateTitleTextStyle;

    /**
     * Defaults to true, so dashboard padding is on unless assigned otherwise.
     */
    private boolean dashboardPadding = true;

    private int tileCornersRadius = 0;
    /**
     * Defaults to 1, while tileCornersRadius defaults to 0.
     */
    private int tilesOffset = 1;

    public String getShadow() {
        return shadow;
    }

    public boolean isDashboardPadding() {
        return dashboardPadding;
    }

    public int getTileCornersRadius() {
        return tileCornersRadius;
    }

    public int getTilesOffset() {
        return tilesOffset;
    }

    public int getLightColor(AppTheme theme) {
        // The theme is used only when the cache is empty. Once lightColorValue is non-zero, a call
        // with a different theme still returns the first theme's result.
        if (lightColorValue == 0) {
            lightColorValue = theme.parseColor(lightColor, lightAlpha);
        }
        return lightColorValue;
    }

    public int getDarkColor(AppTheme theme) {
        // Same caching rule as getLightColor: the first non-zero parse wins for all later themes.
        if (darkColorValue == 0) {
            darkColorValue = theme.parseColor(darkColor, darkAlpha);
        }
        return darkColorValue;
    }

    public BodyPalette getPallete(AppTheme theme) {
        // Builds palette order as raw array entries, then dark, then light, then the grid element
        // color. Refresh runs before the additions.
        BodyPalette pallete = new BodyPalette(theme, palette);
        pallete.refresh(theme);
        pallete.addColor(getDarkColor(theme));
        pallete.addColor(getLightColor(theme));

        // Reads the grid element color and alpha from theme.widget.deviceTiles, not from this
        // instance's own fields. The result matches this object's values only when that field
        // holds this object.
        pallete.addColor(theme.parseColor(theme.widget.deviceTiles.getGridElementColor(),
                theme.widget.deviceTiles.getGridElementAlpha()));

        return pallete;
    }

    public BodyPalette getContentPallete(AppTheme theme) {
        // Same as getPallete minus the grid element color, so the palette ends with dark then
        // light.
        BodyPalette pallete = new BodyPalette(theme, palette);
        pallete.refresh(theme);
        pallete.addColor(getDarkColor(theme));
        pallete.addColor(getLightColor(theme));

        return pallete;
    }

    public String getTileButtonState() {
        return tileButtonState;
    }

    public float getGridElementAlpha() {
        return gridElementAlpha;
    }

    public int getGridElementColor() {
        return gridElementColor;
    }

    public String getTemplateTitleTextStyle() {
        return templateTitleTextStyle;
    }

    public String getTileTitleTextStyle() {
        return tileTitleTextStyle;
    }

    public String getTileValueTextStyle() {
        return tileValueTextStyle;
    }

    public String getTileSuffixTextStyle() {
        return tileSuffixTextStyle;
    }

    public String getTileSortTextStyle() {
        return tileSortTextStyle;
    }

    public int getButtonColor() {
        return buttonColor;
    }

    public int getAddDeviceButtonColor() {
        return addDeviceButtonColor;
    }

    public int getActionLayoutColor() {
        return actionLayoutColor;
    }

    public int getOfflineColor() {
        return offlineColor;
    }

    public float getOfflineAlpha() {
        return offlineAlpha;
    }

}
