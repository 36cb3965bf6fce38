package com.zenbefen.android.themes.styles.settings;

/**
 * The "Joystick" section of the widget settings. The joystick editor uses the common settings
 * styles, so no field is read from here yet.
 */
public class JoystickSettingsStyle {
}
