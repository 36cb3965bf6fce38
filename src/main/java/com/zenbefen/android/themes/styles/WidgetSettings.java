/*
 * Gathers the styles used by widget settings screens: the body, input fields, pickers, switches,
 * buttons and per-widget settings sections. Each field is a nested style object that Gson fills
 * from the theme JSON key given in its @SerializedName. The copy constructor builds a new holder
 * that shares those same objects.
 */
package com.zenbefen.android.themes.styles;

import com.zenbefen.android.themes.styles.settings.Body;
import com.zenbefen.android.themes.styles.settings.ButtonStyle;
import com.zenbefen.android.themes.styles.settings.DeviceTilesSettingsStyle;
import com.zenbefen.android.themes.styles.settings.EventorSettingsStyle;
import com.zenbefen.android.themes.styles.settings.ImageSettingsStyle;
import com.zenbefen.android.themes.styles.settings.InputField;
import com.zenbefen.android.themes.styles.settings.InputPinField;
import com.zenbefen.android.themes.styles.settings.JoystickSettingsStyle;
import com.zenbefen.android.themes.styles.settings.LCDSettingsStyle;
import com.zenbefen.android.themes.styles.settings.Picker;
import com.zenbefen.android.themes.styles.settings.RGBSettingsStyle;
import com.zenbefen.android.themes.styles.settings.SmallSwitchStyle;
import com.zenbefen.android.themes.styles.settings.SwitchStyle;
import com.zenbefen.android.themes.styles.settings.TerminalSettingsStyle;
import com.zenbefen.android.themes.styles.settings.TimerSettingsStyle;
import com.zenbefen.android.themes.styles.settings.TwitterSettingsStyle;
import com.google.gson.annotations.SerializedName;

/**
 * The fields are public and have no getters, so callers read them, and may reassign them,
 * directly; reassigning a field affects only this holder.
 */
public class WidgetSettings {

    @SerializedName(value = "Body")
    public Body body;

    @SerializedName(value = "InputField")
    public InputField inputField;

    /**
     * Uses the same InputField type as inputField but a separate JSON key, so the two sections can
     * hold different values.
     */
    @SerializedName(value = "InputRangeField")
    public InputField inputRangeField;

    @SerializedName(value = "InputPinField")
    public InputPinField inputPinField;

    @SerializedName(value = "Picker")
    public Picker picker;

    /**
     * The Java field is named switchButton because switch is a reserved word; the key Switch ties
     * it to the JSON entry.
     */
    @SerializedName(value = "Switch")
    public SwitchStyle switchButton;

    /**
     * This ButtonStyle is the settings one, not the widgets ButtonStyle that WidgetBaseStyle uses;
     * the import decides which type Gson builds here.
     */
    @SerializedName(value = "Button")
    public ButtonStyle button;

    @SerializedName(value = "LCD")
    public LCDSettingsStyle lcd;

    @SerializedName(value = "zeRGBa")
    public RGBSettingsStyle rgb;

    @SerializedName(value = "Terminal")
    public TerminalSettingsStyle terminal;

    @SerializedName(value = "Timer")
    public TimerSettingsStyle timer;

    @SerializedName(value = "Twitter")
    public TwitterSettingsStyle twitter;

    @SerializedName(value = "Joystick")
    public JoystickSettingsStyle joystick;

    @SerializedName(value = "Eventor")
    public EventorSettingsStyle eventor;

    @SerializedName(value = "DeviceTiles")
    public DeviceTilesSettingsStyle deviceTiles;

    @SerializedName(value = "SmallSwitch")
    public SmallSwitchStyle smallSwitch;

    @SerializedName(value = "Image")
    public ImageSettingsStyle image;

    /**
     * Leaves every field null, so reading a section that the theme omitted returns null.
     */
    public WidgetSettings() {
    }

    /**
     * Copies references only, so both holders share the nested style objects; every field is
     * copied, and a new field must be added here as well or copies will leave it null.
     */
    public WidgetSettings(WidgetSettings widgetSettings) {
        this.body = widgetSettings.body;
        this.inputField = widgetSettings.inputField;
        this.inputRangeField = widgetSettings.inputRangeField;
        this.inputPinField = widgetSettings.inputPinField;
        this.picker = widgetSettings.picker;
        this.switchButton = widgetSettings.switchButton;
        this.button = widgetSettings.button;
        this.lcd = widgetSettings.lcd;
        this.rgb = widgetSettings.rgb;
        this.terminal = widgetSettings.terminal;
        this.timer = widgetSettings.timer;
        this.twitter = widgetSettings.twitter;
        this.joystick = widgetSettings.joystick;
        this.eventor = widgetSettings.eventor;
        this.deviceTiles = widgetSettings.deviceTiles;
        this.smallSwitch = widgetSettings.smallSwitch;
        this.image = widgetSettings.image;
    }

}
