/*
 * Holds two label colors and three text style names (font label, labels and code label), each
 * returned as stored.
 */
package com.zenbefen.android.themes.styles.settings;

public class LCDSettingsStyle {

    private int label1Color;
    private int label2Color;

    private String fontLabelTextStyle;
    private String labelsTextStyle;
    private String codeLabelTextStyle;

    public int getLabel1Color() {
        return label1Color;
    }

    public int getLabel2Color() {
        return label2Color;
    }

    public String getFontLabelTextStyle() {
        return fontLabelTextStyle;
    }

    public String getLabelsTextStyle() {
        return labelsTextStyle;
    }

    public String getCodeLabelTextStyle() {
        return codeLabelTextStyle;
    }
}
