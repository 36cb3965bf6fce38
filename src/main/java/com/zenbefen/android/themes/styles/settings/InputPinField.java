/*
 * Groups a PIN entry field's help, selected and main text styles, its per-pin colors, and its
 * stroke and corner settings. It is the only type here with setters, and they cover just
 * strokeColor and textStyle, so code can change those two after the object is built.
 */
package com.zenbefen.android.themes.styles.settings;

public class InputPinField {

    private String helpTextStyle;
    private String selectedTextStyle;

    private int[] pinColors;

    private int strokeWidth;
    private int strokeColor;
    private float strokeAlpha;
    private float strokePressedAlpha;

    private String textStyle;
    private int cornerRadius;

    public String getHelpTextStyle() {
        return helpTextStyle;
    }

    public String getSelectedTextStyle() {
        return selectedTextStyle;
    }

    /**
     * Returns the stored array itself, so writes to it change this object.
     */
    public int[] getPinColors() {
        return pinColors;
    }

    public int getStrokeWidth() {
        return strokeWidth;
    }

    public int getCornerRadius() {
        return cornerRadius;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
    }

    /**
     * A separate alpha for the pressed state, next to the resting strokeAlpha.
     */
    public float getStrokePressedAlpha() {
        return strokePressedAlpha;
    }

    public float getStrokeAlpha() {
        return strokeAlpha;
    }

    public String getTextStyle() {
        return textStyle;
    }

    public void setTextStyle(String textStyle) {
        this.textStyle = textStyle;
    }
}
