/*
 * Adds one value text style name to the inherited font size style; there is only a getter, no
 * setter, for it here.
 */
package com.zenbefen.android.themes.styles.widgets;

import com.zenbefen.android.themes.styles.FontSizeWidgetStyle;

/**
 * Value display and labeled value styles. The text sizes come from FontSizeWidgetStyle.
 */
public class ValueDisplayStyle extends FontSizeWidgetStyle {

    private String valueTextStyle;

    public String getValueTextStyle() {
        return valueTextStyle;
    }
}
