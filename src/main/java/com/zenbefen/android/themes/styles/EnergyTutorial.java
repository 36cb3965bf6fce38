/*
 * Energy tutorial screen settings, adding public text styles, two colors and an OK button style
 * under the key "OkButton" to the inherited screen background.
 */
package com.zenbefen.android.themes.styles;

import com.zenbefen.android.themes.styles.settings.ButtonStyle;
import com.google.gson.annotations.SerializedName;

public class EnergyTutorial extends ScreenStyle {

    public String titleTextStyle;
    public String descriptionTextStyle;
    public int imageBackgroundColor;
    public int textBackgroundColor;

    @SerializedName("OkButton")
    public ButtonStyle.ButtonStyleDetails okButton;

    public EnergyTutorial() {
    }

}
