package com.zenbefen.android.themes.styles.widgets;

import com.zenbefen.android.themes.styles.settings.InputField;

/**
 * Text input widget style. Like NumberInputStyle it is an InputField, so the widget can fall back
 * to the settings input field when the theme has no TextInput section.
 */
public class TextInputStyle extends InputField {
}
