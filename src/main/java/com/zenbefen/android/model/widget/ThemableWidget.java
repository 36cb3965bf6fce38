package com.zenbefen.android.model.widget;

import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.themes.AppTheme;

import java.util.List;

/**
 * Interface for setting/updating theme for widget.
 */
public interface ThemableWidget {

    /**
     * Maps a widget color from oldTheme to newTheme. A color with no mapping is returned
     * unchanged.
     */
    static int getColor(int color, AppTheme oldTheme, AppTheme newTheme) {
        // Same theme object: only the theme's changed color is moved to its primary color, and
        // only while a changed-color tag is set.
        if (oldTheme == newTheme) {
            if (newTheme.getChangedColorTag() != null) {
                if (color == newTheme.getChangedColor()) {
                    return newTheme.getPrimaryColor();
                }
            }
        } else {
            // Colors known by tag in the old theme are carried over by the same tag to the new
            // theme.
            String tag = oldTheme.getTagByColor(color);
            if (tag != null) {
                int newColor = newTheme.getColorByTag(tag);
                // -1 marks a tag the new theme cannot resolve, so the light/dark swap below is
                // tried instead.
                if (newColor != -1) {
                    return newColor;
                }

                //check if the themes differ in lightness
                boolean isOldThemeLight = oldTheme.isLight();
                boolean isNewThemeLight = newTheme.isLight();
                // Swaps only between themes of different lightness, and only the old theme's dark
                // or light color. For example, light to dark turns the old dark color into the new
                // light color.
                if (isOldThemeLight != isNewThemeLight) {
                    if (isOldThemeLight) {
                        //was light, then dark
                        if (color == oldTheme.getDarkColor()) {
                            return newTheme.getLightColor();
                        }
                    } else {
                        //was dark, then light
                        if (color == oldTheme.getLightColor()) {
                            return newTheme.getDarkColor();
                        }
                    }
                }
            } else {
                boolean isOldThemeLight = oldTheme.isLight();
                boolean isNewThemeLight = newTheme.isLight();
                // Same swap as above, for colors the old theme has no tag for.
                if (isOldThemeLight != isNewThemeLight) {
                    if (isOldThemeLight) {
                        //was light, then dark
                        if (color == oldTheme.getDarkColor()) {
                            return newTheme.getLightColor();
                        }
                    } else {
                        //was dark, then light
                        if (color == oldTheme.getLightColor()) {
                            return newTheme.getDarkColor();
                        }
                    }
                }
            }
        }

        return color;
    }

    /**
     * Method sets default theme color to widget values.
     *
     * @param newTheme - new theme to be set for all widget elements.
     */
    void initTheme(AppTheme newTheme);

    default boolean checkAndFixTheme(AppTheme theme) {
        return false;
    }

    /**
     * Method changes theme related values of current widget.
     *
     * @param oldTheme                - old theme color to check.
     * @param newTheme                - new theme color to be changed to.
     * @param updateColors            - true to map the widget's colors from oldTheme to newTheme;
     *                                  when false most widgets only update a default color or swap
     *                                  the old theme's dark/light color, and some change nothing.
     * @param outServerActionList - list for appending new actions.
     * @param dashId - dash id were widget located
     * @return - true if widget was changed, false otherwise.
     */
    boolean changeTheme(AppTheme oldTheme, AppTheme newTheme, boolean updateColors, List<ServerAction> outServerActionList, int dashId);
}
