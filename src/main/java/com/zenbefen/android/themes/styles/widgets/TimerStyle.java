package com.zenbefen.android.themes.styles.widgets;

import com.zenbefen.android.themes.styles.WidgetStyle;

/**
 * The theme's "Timer" section. The timer widget takes its colors from the common widget style, so
 * no field is read from here yet.
 */
public class TimerStyle extends WidgetStyle {
}
