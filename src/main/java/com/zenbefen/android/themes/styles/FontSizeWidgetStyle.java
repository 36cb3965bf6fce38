/*
 * Widget style with three text sizes; because the class has a no-argument constructor, Gson keeps
 * the 12, 16 and 20 defaults when keys are absent.
 */
package com.zenbefen.android.themes.styles;

public class FontSizeWidgetStyle extends WidgetStyle {

    private int smallTextSize = 12;
    private int mediumTextSize = 16;
    private int largeTextSize = 20;

    public FontSizeWidgetStyle() {
    }

    public int getSmallTextSize() {
        return smallTextSize;
    }

    public int getMediumTextSize() {
        return mediumTextSize;
    }

    public int getLargeTextSize() {
        return largeTextSize;
    }

}
