package com.zenbefen.android.themes.styles.widgets;

import com.zenbefen.android.themes.styles.WidgetStyle;

/**
 * The theme's "MENU" section. The menu widget takes its colors from the common widget style, so
 * no field is read from here yet.
 */
public class MenuStyle extends WidgetStyle {
}
