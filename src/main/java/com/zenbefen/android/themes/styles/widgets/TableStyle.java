/*
 * Plain data holder for table appearance, with a copy constructor that remaps one color index. The
 * alphas start at 1 when nothing overrides them; every other numeric field starts at 0 and every
 * text style name at null.
 */
package com.zenbefen.android.themes.styles.widgets;

import com.zenbefen.android.themes.styles.WidgetStyle;

/**
 * Table widget style. Public fields, read directly by the table views. Colors are indices into the
 * theme colors; cornersSize and dividerHeight are in dp.
 */
public class TableStyle extends WidgetStyle {

    public int backgroundColor;
    /**
     * Starts at 1 rather than Java's default of 0 for a float field, so an unset alpha is not 0.
     */
    public float backgroundAlpha = 1f;

    public float unselectedAlpha = 1f;

    public int cornersSize;
    public int dividerHeight;

    public int currentRowColor;

    public String nameTextStyle;
    public String valueTextStyle;
    public String messageTextStyle;

    public TableStyle() {
    }

    /**
     * Copies src, replacing prevColor with newColor in the row background and current row colors.
     * Alphas, sizes and text style names are copied unchanged.
     */
    public TableStyle(TableStyle src, int prevColor, int newColor) {
        this.backgroundColor = src.backgroundColor == prevColor ? newColor : src.backgroundColor;
        this.backgroundAlpha = src.backgroundAlpha;
        this.unselectedAlpha = src.unselectedAlpha;
        this.cornersSize = src.cornersSize;
        this.dividerHeight = src.dividerHeight;
        // The two colors are checked separately, so only a field equal to prevColor changes: with
        // backgroundColor 1, currentRowColor 4, prevColor 4 and newColor 7, only currentRowColor
        // becomes 7.
        this.currentRowColor = src.currentRowColor == prevColor ? newColor : src.currentRowColor;
        this.nameTextStyle = src.nameTextStyle;
        this.valueTextStyle = src.valueTextStyle;
        this.messageTextStyle = src.messageTextStyle;
    }
}
