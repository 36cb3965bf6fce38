/*
 * Login screen settings: public text styles plus two button styles read from "ActionButton" and
 * "ResetOkButton", on top of the inherited screen background.
 */
package com.zenbefen.android.themes.styles;

import com.zenbefen.android.themes.styles.settings.ButtonStyle;
import com.google.gson.annotations.SerializedName;

public class LoginStyle extends ScreenStyle {

    public String companyNameTextStyle;
    public String projectNameTextStyle;
    public String loginErrorTextStyle;
    public String forgotPasswordLinkTextStyle;
    public String resetTitleTextStyle;
    public String resetMessageTextStyle;

    @SerializedName("ActionButton")
    public ButtonStyle.ButtonStyleDetails actionButton;

    @SerializedName("ResetOkButton")
    public ButtonStyle.ButtonStyleDetails resetOkButton;

    public LoginStyle() {
    }

}
