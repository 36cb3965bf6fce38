/*
 * Header appearance values read from the theme: shadow and text style names plus icon and
 * background colors.
 */
package com.zenbefen.android.themes.styles;

public class Header {

    private String shadow;
    private String textStyle;

    private int iconColor;
    private int backgroundColor;

    public Header() {
    }

    /**
     * Copies every field from the given header except the background, which comes from the
     * argument, so one header can be reused with another color.
     */
    public Header(Header header, int backgroundColor) {
        this.backgroundColor = backgroundColor;
        this.iconColor = header.iconColor;
        this.textStyle = header.textStyle;
        this.shadow = header.shadow;
    }

    public String getShadow() {
        return shadow;
    }

    public int getIconColor() {
        return iconColor;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public String getTextStyle() {
        return textStyle;
    }

}
