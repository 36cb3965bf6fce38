/*
 * Holds the look of tabs in public, directly writable fields. It also builds BodyPalette objects
 * for tab text and background from the given AppTheme. Each palette method returns a new
 * single-color palette on every call.
 */
package com.zenbefen.android.themes.styles.widgets;

import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.palette.BodyPalette;

public class TabsStyle {

    public String shadow;

    public String tabItemTextStyle;

    public int indicatorColor;
    /**
     * Both alphas start at 1, while the color fields start at 0.
     */
    public float separatorAlpha = 1f;
    public int separatorColor;
    public int selectedColor;
    public float selectedAlpha = 1f;

    public int settingsColor;

    public BodyPalette getTextPallete(AppTheme theme) {
        // Adds exactly one color: the theme's light color when the theme reports light, otherwise
        // its dark color.
        BodyPalette pallete = new BodyPalette(theme);

        if (theme.isLight()) {
            pallete.addColor(theme.getLightColor());
        } else {
            pallete.addColor(theme.getDarkColor());
        }

        return pallete;
    }

    public BodyPalette getBackgroundPalette(AppTheme theme) {
        // Holds only the theme's active project background color, taken at call time.
        BodyPalette pallete = new BodyPalette(theme);
        pallete.addColor(theme.getProjectActiveBackgroundColor());
        return pallete;
    }

}
