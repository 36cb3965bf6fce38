/*
 * Describes button appearance for a theme. Gson fills one ButtonStyleDetails per button kind from
 * the JSON key named in each @SerializedName, and the outer class adds a few shared values.
 * Details fields start at NONE or 1.0f alpha. When Gson builds a details object through its
 * implicit no-arg constructor, any key missing from the JSON keeps that starting value, so readers
 * can test against NONE to see whether a value was given.
 */
package com.zenbefen.android.themes.styles.settings;

import com.google.gson.annotations.SerializedName;

public class ButtonStyle {

    /**
     * Marks an int setting that the JSON did not supply. Since it equals -1, a color stored as
     * 0xFFFFFFFF reads the same as NONE.
     */
    public static final int NONE = -1;
    public static final String PRIMARY = "PrimaryButton";

    public static final String CRITICAL = "CriticalButton";
    public static final String NORMAL1 = "NormalButton";
    public static final String NORMAL2 = "NormalButton2";

    public static final String SECONDARY1 = "SecondaryButton1";
    public static final String SECONDARY2 = "SecondaryButton2";
    public static final String SECONDARY3 = "SecondaryButton3";

    public static final String SELECTABLE = "SelectableButton";

    /**
     * These keys name button styles that this class holds no field for. They exist as public
     * constants only.
     */
    public static final String TWITTER = "Twitter.Button";
    public static final String EVENTOR = "Eventor.Element";
    public static final String ENERGY_BUY = "Purchases.BuyButton";
    public static final String ENERGY_OK = "EnergyTutorial.OkButton";

    public static final String LOGIN_RESET = "Login.ResetOkButton";
    public static final String LOGIN_ACTION = "Login.ActionButton";

    @SerializedName(PRIMARY)
    public ButtonStyleDetails primaryButton;

    @SerializedName(CRITICAL)
    public ButtonStyleDetails criticalButton;
    @SerializedName(NORMAL1)
    public ButtonStyleDetails normalButton;
    @SerializedName(NORMAL2)
    public ButtonStyleDetails normalButton2;

    @SerializedName(SECONDARY1)
    public ButtonStyleDetails secondaryButton1;
    @SerializedName(SECONDARY2)
    public ButtonStyleDetails secondaryButton2;
    @SerializedName(SECONDARY3)
    public ButtonStyleDetails secondaryButton3;

    /**
     * Declared as the subclass type, so Gson also reads the unselected and text style keys for the
     * selectable button.
     */
    @SerializedName(SELECTABLE)
    public SelectableButtonStyleDetails selectableButton;

    /**
     * These outer values have no field initializers. Apart from cornerRadiusInPercent, which
     * starts at NONE, they read as 0 when nothing sets them.
     */
    private float selectedAlpha;

    private int cornerRadiusInPercent = NONE;
    private int cornerRadius;
    private int strokeWidth;

    public int getCornerRadiusInPercent() {
        return cornerRadiusInPercent;
    }

    public int getCornerRadius() {
        return cornerRadius;
    }

    public float getSelectedAlpha() {
        return selectedAlpha;
    }

    public int getStrokeWidth() {
        return strokeWidth;
    }

    /**
     * Per-button settings. Stroke and background colors and both corner values start at NONE, and
     * both alphas start at fully opaque.
     */
    public static class ButtonStyleDetails {

        private String labelTextStyle;
        private int strokeWidth = NONE;
        private int strokeColor = NONE;
        private float strokeAlpha = 1.0f;

        private int backgroundColor = NONE;
        private float backgroundAlpha = 1.0f;

        private int cornerRadius = NONE;
        private int cornerRadiusInPercent = NONE;

        public float getStrokeAlpha() {
            return strokeAlpha;
        }

        public int getCornerRadiusInPercent() {
            return cornerRadiusInPercent;
        }

        public int getCornerRadius() {
            return cornerRadius;
        }

        public int getStrokeWidth() {
            return strokeWidth;
        }

        public int getBackgroundColor() {
            return backgroundColor;
        }

        public float getBackgroundAlpha() {
            return backgroundAlpha;
        }

        public int getStrokeColor() {
            return strokeColor;
        }

        public String getLabelTextStyle() {
            return labelTextStyle;
        }
    }

    /**
     * Adds an unselected background color, which starts at NONE, an unselected alpha, which starts
     * at 1.0f, and separate text styles for the normal and selected states. All inherited defaults
     * still apply.
     */
    public static class SelectableButtonStyleDetails extends ButtonStyleDetails {

        private int unselectedBackgroundColor = NONE;
        private float unselectedBackgroundAlpha = 1.0f;

        private String normalTextStyle;
        private String selectedTextStyle;

        public int getUnselectedBackgroundColor() {
            return unselectedBackgroundColor;
        }

        public float getUnselectedBackgroundAlpha() {
            return unselectedBackgroundAlpha;
        }

        public String getNormalTextStyle() {
            return normalTextStyle;
        }

        public String getSelectedTextStyle() {
            return selectedTextStyle;
        }
    }

}
