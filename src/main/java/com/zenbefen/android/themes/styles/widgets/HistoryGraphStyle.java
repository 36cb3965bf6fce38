/*
 * Holds the look of a history graph: range selector colors, grid colors, four line colors, four
 * legend text styles, and timestamp and message text styles. It can be built empty or copied from
 * another instance. The copy swaps one exact color value for another in the pressed selector and
 * line colors. All other fields are copied unchanged, and nothing else in the class changes state
 * after construction.
 */
package com.zenbefen.android.themes.styles.widgets;

import com.zenbefen.android.themes.styles.WidgetStyle;

public class HistoryGraphStyle extends WidgetStyle {

    private int rangeSelectorPressedColor;
    private float rangeSelectorPressedAlpha;
    private int rangeSelectorIdleColor;
    private float rangeSelectorIdleAlpha;

    private String rangeSelectorTextStyle;

    private int gridLinesColor;
    private float gridLinesAlpha;

    private int graphLine1Color;

    private int graphLine2Color;

    private int graphLine3Color;

    private int graphLine4Color;

    private int gridBackgroundColor;
    private float gridBackgroundAlpha;

    private String legend1LabelTextStyle;
    private String legend2LabelTextStyle;
    private String legend3LabelTextStyle;
    private String legend4LabelTextStyle;

    private String timestampLabelTextStyle;

    private String messageTextStyle;

    /**
     * Leaves every field at its Java default: 0 for numbers, null for strings.
     */
    public HistoryGraphStyle() {

    }

    // Copies src, replacing prevColor1 with newColor1 in the pressed range selector and graph line colors
    public HistoryGraphStyle(HistoryGraphStyle src, int prevColor1, int newColor1) {
        // Swaps by exact int equality, so only a value identical to prevColor1 is replaced. If
        // prevColor1 is 5 and newColor1 is 9, a source value of 5 becomes 9 and 6 stays 6.
        rangeSelectorPressedColor = src.rangeSelectorPressedColor == prevColor1 ? newColor1 : src.rangeSelectorPressedColor;
        rangeSelectorPressedAlpha = src.rangeSelectorPressedAlpha;

        // The idle selector color is copied as is, even when it equals prevColor1.
        rangeSelectorIdleColor = src.rangeSelectorIdleColor;
        rangeSelectorIdleAlpha = src.rangeSelectorIdleAlpha;

        rangeSelectorTextStyle = src.rangeSelectorTextStyle;

        gridLinesColor = src.gridLinesColor;
        gridLinesAlpha = src.gridLinesAlpha;

        graphLine1Color = src.graphLine1Color == prevColor1 ? newColor1 : src.graphLine1Color;

        graphLine2Color = src.graphLine2Color == prevColor1 ? newColor1 : src.graphLine2Color;

        graphLine3Color = src.graphLine3Color == prevColor1 ? newColor1 : src.graphLine3Color;

        graphLine4Color = src.graphLine4Color == prevColor1 ? newColor1 : src.graphLine4Color;

        gridBackgroundColor = src.gridBackgroundColor;
        gridBackgroundAlpha = src.gridBackgroundAlpha;

        // The text style names are copied as references. Since String is immutable, the copy and
        // the source cannot affect each other through them.
        legend1LabelTextStyle = src.legend1LabelTextStyle;
        legend2LabelTextStyle = src.legend2LabelTextStyle;
        legend3LabelTextStyle = src.legend3LabelTextStyle;
        legend4LabelTextStyle = src.legend4LabelTextStyle;

        timestampLabelTextStyle = src.timestampLabelTextStyle;
        messageTextStyle = src.messageTextStyle;
    }

    public String getRangeSelectorTextStyle() {
        return rangeSelectorTextStyle;
    }

    public int getRangeSelectorIdleColor() {
        return rangeSelectorIdleColor;
    }

    /**
     * Returns gridBackgroundAlpha; the name differs from the field it reads.
     */
    public float getGridBackgroundColorAlpha() {
        return gridBackgroundAlpha;
    }

    public float getRangeSelectorIdleAlpha() {
        return rangeSelectorIdleAlpha;
    }

    public int getGridLinesColor() {
        return gridLinesColor;
    }

    public float getGridLinesAlpha() {
        return gridLinesAlpha;
    }

    public int getGraphLine1Color() {
        return graphLine1Color;
    }

    public int getGraphLine2Color() {
        return graphLine2Color;
    }

    public int getGraphLine3Color() {
        return graphLine3Color;
    }

    public int getGraphLine4Color() {
        return graphLine4Color;
    }

    public int getGridBackgroundColor() {
        return gridBackgroundColor;
    }

    public int getRangeSelectorPressedColor() {
        return rangeSelectorPressedColor;
    }

    public float getRangeSelectorPressedAlpha() {
        return rangeSelectorPressedAlpha;
    }

    public String getLegend1LabelTextStyle() {
        return legend1LabelTextStyle;
    }

    public String getLegend2LabelTextStyle() {
        return legend2LabelTextStyle;
    }

    public String getLegend3LabelTextStyle() {
        return legend3LabelTextStyle;
    }

    public String getLegend4LabelTextStyle() {
        return legend4LabelTextStyle;
    }

    public String getTimestampLabelTextStyle() {
        return timestampLabelTextStyle;
    }

    public String getMessageTextStyle() {
        return messageTextStyle;
    }

    /**
     * Leaves out rangeSelectorTextStyle and messageTextStyle, so two instances differing only in
     * those print the same.
     */
    @Override
    public String toString() {
        return "HistoryGraphStyle{" +
                "rangeSelectorPressedColor=" + rangeSelectorPressedColor +
                ", rangeSelectorPressedAlpha=" + rangeSelectorPressedAlpha +
                ", rangeSelectorIdleColor=" + rangeSelectorIdleColor +
                ", rangeSelectorIdleAlpha=" + rangeSelectorIdleAlpha +
                ", gridLinesColor=" + gridLinesColor +
                ", gridLinesAlpha=" + gridLinesAlpha +
                ", graphLine1Color=" + graphLine1Color +
                ", graphLine2Color=" + graphLine2Color +
                ", graphLine3Color=" + graphLine3Color +
                ", graphLine4Color=" + graphLine4Color +
                ", gridBackgroundColor=" + gridBackgroundColor +
                ", gridBackgroundAlpha=" + gridBackgroundAlpha +
                ", legend1LabelTextStyle='" + legend1LabelTextStyle + '\'' +
                ", legend2LabelTextStyle='" + legend2LabelTextStyle + '\'' +
                ", legend3LabelTextStyle='" + legend3LabelTextStyle + '\'' +
                ", legend4LabelTextStyle='" + legend4LabelTextStyle + '\'' +
                ", timestampLabelTextStyle='" + timestampLabelTextStyle + '\'' +
                '}';
    }
}
