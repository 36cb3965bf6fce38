/*
 * Carries the player's name text style and button color index. The copy constructor rebuilds a
 * style with one color index remapped and passes the text style through unchanged.
 */
package com.zenbefen.android.themes.styles.widgets;

import com.zenbefen.android.themes.styles.WidgetStyle;

/**
 * Music player style. Public fields, read directly by PlayerWidget.
 */
public class PlayerStyle extends WidgetStyle {

    public String nameTextStyle;

    /**
     * Color index of the play/stop/prev/next buttons.
     */
    public int buttonColor;

    public PlayerStyle() {
    }

    /**
     * Copies src, replacing prevColor with newColor in the button color, the same way
     * HistoryGraphStyle does for its line colors.
     */
    public PlayerStyle(PlayerStyle src, int prevColor, int newColor) {
        this.nameTextStyle = src.nameTextStyle;
        // Only an exact match is replaced: with prevColor 2 and newColor 5, a buttonColor of 2
        // becomes 5, while 3 stays 3.
        this.buttonColor = src.buttonColor == prevColor ? newColor : src.buttonColor;
    }
}
