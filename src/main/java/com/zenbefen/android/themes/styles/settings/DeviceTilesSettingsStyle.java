/*
 * Carries settings for a tile settings view: a label text style, a slider color and its hint text
 * style, and a text style and color for a template id. Each value is returned exactly as stored.
 */
package com.zenbefen.android.themes.styles.settings;

public class DeviceTilesSettingsStyle {

    private String labelTextStyle;
    private int sliderColor;
    private String sliderHintTextStyle;

    private String templateIdTextStyle;
    private int templateIdColor;

    public String getLabelTextStyle() {
        return labelTextStyle;
    }

    public int getSliderColor() {
        return sliderColor;
    }

    public String getSliderHintTextStyle() {
        return sliderHintTextStyle;
    }

    public String getTemplateIdTextStyle() {
        return templateIdTextStyle;
    }

    public int getTemplateIdColor() {
        return templateIdColor;
    }
}
