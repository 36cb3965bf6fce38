/*
 * Defines the color contract for theme-aware widgets and the shared rule for recoloring them when
 * the theme changes. Implementers store the color and default flag, and changeColor reads and
 * writes them through this interface.
 */
package com.zenbefen.android.model.widget;

import com.zenbefen.android.themes.AppTheme;

public interface ColorWidget extends ThemableWidget {

    int getColor();

    void setColor(int color);

    boolean isDefaultColor();

    void setDefaultColor(boolean defaultColor);

    @Override
    default boolean checkAndFixTheme(AppTheme theme) {
        if (getColor() == 0 && this instanceof Widget) {
            setColor(theme.getDefaultColor(((Widget) this).getType()));
            return true;
        }

        return false;
    }

    /**
     * Picks the new color in one of three ways. With inherit, the choice is deferred to
     * ThemableWidget.getColor. A default-colored widget takes the new theme's default for its
     * type. A custom color changes only when the theme flips between light and dark and the color
     * exactly equals the old theme's dark (or light) color, and it then becomes the new theme's
     * light (or dark) color. The color is written, and true returned, only when it differs from
     * the old one.
     */
    static boolean changeColor(ColorWidget widget, AppTheme oldTheme, AppTheme newTheme, boolean inherit) {
        int oldColor = widget.getColor();
        int color = oldColor;

        if (inherit) {
            color = ThemableWidget.getColor(color, oldTheme, newTheme);
        } else if (widget.isDefaultColor()) {
            if (widget instanceof Widget) {
                color = newTheme.getDefaultColor(((Widget) widget).getType());
            }
        } else {
            boolean wasLight = oldTheme.isLight();
            boolean nowLight = newTheme.isLight();
            if (wasLight == nowLight) {
                //don't change
            } else {
                if (wasLight) {
                    if (color == oldTheme.getDarkColor()) {
                        color = newTheme.getLightColor();
                    }
                } else {
                    if (color == oldTheme.getLightColor()) {
                        color = newTheme.getDarkColor();
                    }
                }
            }
        }

        if (color != oldColor) {
            widget.setColor(color);
            return true;
        }

        return false;
    }

}
