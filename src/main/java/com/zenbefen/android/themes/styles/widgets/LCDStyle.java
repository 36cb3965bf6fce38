/*
 * Holds an LCD widget's default, dark and light colors, a logo image name and a message label text
 * style name.
 */
package com.zenbefen.android.themes.styles.widgets;

import com.zenbefen.android.themes.styles.WidgetStyle;

public class LCDStyle extends WidgetStyle {

    /**
     * Starts at -1, while darkColor and lightColor start at 0.
     */
    private int defaultColor = -1;
    private int darkColor;
    private int lightColor;
    private String logoImage;
    private String messageLabelTextStyle;

    public int getDefaultColor() {
        return defaultColor;
    }

    public int getDarkColor() {
        return darkColor;
    }

    public int getLightColor() {
        return lightColor;
    }

    public String getLogoImage() {
        return logoImage;
    }

    public String getMessageLabelTextStyle() {
        return messageLabelTextStyle;
    }
}
