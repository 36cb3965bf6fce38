/*
 * Project settings screen style with text styles, two guide blocks, a raw color palette and a
 * token-sent alert block, each nested block read by Gson from its own capitalised JSON key. The
 * getters return stored values unchanged, and the palette holds raw ints that have not been
 * through AppTheme.parseColor.
 */
package com.zenbefen.android.themes.styles;

import com.zenbefen.android.themes.styles.settings.ProjectGuideStyle;
import com.google.gson.annotations.SerializedName;

public class ProjectSettings extends ScreenStyle {

    private String tokenTextStyle;
    private String guideTextStyle;
    private String energyCostTextStyle;
    private String energyRecycleTextStyle;
    private String bleHintLabelTextStyle;

    /**
     * SharingLink and SharingGuide share the ProjectGuideStyle type but come from separate keys,
     * so each may be null on its own.
     */
    @SerializedName("SharingLink")
    private ProjectGuideStyle sharingLink;

    @SerializedName("SharingGuide")
    private ProjectGuideStyle sharingGuide;

    private int[] palette;

    @SerializedName("TokenSentAlert")
    private TokenSentAlertStyle tokenSentAlertStyle;

    public ProjectSettings() {
    }

    /**
     * Returns the stored array itself, so a caller that changes it also changes this style.
     */
    public int[] getPalette() {
        return palette;
    }

    public TokenSentAlertStyle getTokenSentAlertStyle() {
        return tokenSentAlertStyle;
    }

    public String getEnergyCostTextStyle() {
        return energyCostTextStyle;
    }

    public String getEnergyRecycleTextStyle() {
        return energyRecycleTextStyle;
    }

    public String getGuideTextStyle() {
        return guideTextStyle;
    }

    public String getTokenTextStyle() {
        return tokenTextStyle;
    }

    public ProjectGuideStyle getSharingLink() {
        return sharingLink;
    }

    public ProjectGuideStyle getSharingGuide() {
        return sharingGuide;
    }

    public String getBleHintLabelTextStyle() {
        return bleHintLabelTextStyle;
    }

    /**
     * Alert settings: message and info text styles plus a background color, 0 when absent.
     */
    public static class TokenSentAlertStyle {

        private String messageTextStyle;
        private String infoTextStyle;
        private int backgroundColor;

        public String getMessageTextStyle() {
            return messageTextStyle;
        }

        public String getInfoTextStyle() {
            return infoTextStyle;
        }

        public int getBackgroundColor() {
            return backgroundColor;
        }

    }

}
