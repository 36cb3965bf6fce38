/*
 * Holds a video widget's error, empty and URL text style names plus its button and background
 * colors. The button color is the only field with a setter. The copy constructor takes every field
 * from the source except the button color, which the caller supplies.
 */
package com.zenbefen.android.themes.styles.widgets;

import com.zenbefen.android.themes.styles.WidgetStyle;

public class VideoStyle extends WidgetStyle {

    private String errorTextStyle;
    private String emptyTextStyle;

    private String urlTextStyle;
    private int buttonColor;

    private int backgroundColor;

    /**
     * Leaves the strings null and the colors 0.
     */
    public VideoStyle() {

    }

    public VideoStyle(VideoStyle src, int buttonColor) {
        this.errorTextStyle = src.errorTextStyle;
        this.emptyTextStyle = src.emptyTextStyle;
        this.urlTextStyle = src.urlTextStyle;
        // Uses the argument, never src.buttonColor, so the copy's button color is independent of
        // the source's.
        this.buttonColor = buttonColor;
        this.backgroundColor = src.backgroundColor;
    }

    public String getErrorTextStyle() {
        return errorTextStyle;
    }

    public String getEmptyTextStyle() {
        return emptyTextStyle;
    }

    public String getUrlTextStyle() {
        return urlTextStyle;
    }

    public int getButtonColor() {
        return buttonColor;
    }

    /**
     * After construction, this is the only way the class changes a field.
     */
    public void setButtonColor(int buttonColor) {
        this.buttonColor = buttonColor;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }
}
