/*
 * Describes every kind of dashboard widget in one place: each constant maps to its widget model
 * class, its palette group, its title and icon resources, its pin and selection rules, its energy
 * cost and its grid sizes. A type string is turned into a constant with find, which falls back to
 * NOT_SUPPORTED. createWidget or getWidgetClass then yields the matching model class, and the
 * other getters supply the constant's settings. Each getter is a switch on this with a fallback
 * result, so a constant left out of a switch quietly gets that fallback rather than an error.
 * getEmptyTitleResId falls back to getTitleResId and getMinSize falls back to getSize; no mutable
 * state is kept.
 */
package com.zenbefen.android.model.enums;

import com.zenbefen.android.R;
import com.zenbefen.android.model.additional.Size;
import com.zenbefen.android.model.boards.HardwareModel;
import com.zenbefen.android.model.filter.AnalogAndVirtualPinFilter;
import com.zenbefen.android.model.filter.AnyPinFilter;
import com.zenbefen.android.model.filter.PinFilter;
import com.zenbefen.android.model.filter.VirtualAndPwmPinFilter;
import com.zenbefen.android.model.filter.VirtualPinFilter;
import com.zenbefen.android.model.widget.NotSupportedWidget;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.controllers.Button;
import com.zenbefen.android.model.widget.controllers.OneAxisJoystick;
import com.zenbefen.android.model.widget.controllers.RGB;
import com.zenbefen.android.model.widget.controllers.Slider;
import com.zenbefen.android.model.widget.controllers.Step;
import com.zenbefen.android.model.widget.controllers.StyledButton;
import com.zenbefen.android.model.widget.controllers.Timer;
import com.zenbefen.android.model.widget.controllers.TwoAxisJoystick;
import com.zenbefen.android.model.widget.controllers.VerticalSlider;
import com.zenbefen.android.model.widget.controllers.VerticalStep;
import com.zenbefen.android.model.widget.displays.Gauge;
import com.zenbefen.android.model.widget.displays.LCD;
import com.zenbefen.android.model.widget.displays.LabeledValueDisplay;
import com.zenbefen.android.model.widget.displays.Led;
import com.zenbefen.android.model.widget.displays.LevelDisplay;
import com.zenbefen.android.model.widget.displays.Terminal;
import com.zenbefen.android.model.widget.displays.ValueDisplay;
import com.zenbefen.android.model.widget.displays.VerticalLevelDisplay;
import com.zenbefen.android.model.widget.displays.Video;
import com.zenbefen.android.model.widget.displays.supergraph.SuperGraph;
import com.zenbefen.android.model.widget.interfaces.DeviceSelector;
import com.zenbefen.android.model.widget.interfaces.Menu;
import com.zenbefen.android.model.widget.interfaces.NumberInput;
import com.zenbefen.android.model.widget.interfaces.SegmentedControl;
import com.zenbefen.android.model.widget.interfaces.Table;
import com.zenbefen.android.model.widget.interfaces.Tabs;
import com.zenbefen.android.model.widget.interfaces.TextInput;
import com.zenbefen.android.model.widget.interfaces.TimeInput;
import com.zenbefen.android.model.widget.interfaces.devicetiles.DeviceTiles;
import com.zenbefen.android.model.widget.interfaces.map.Map;
import com.zenbefen.android.model.widget.notifications.Mail;
import com.zenbefen.android.model.widget.notifications.Notification;
import com.zenbefen.android.model.widget.notifications.Twitter;
import com.zenbefen.android.model.widget.other.Bluetooth;
import com.zenbefen.android.model.widget.other.BluetoothSerial;
import com.zenbefen.android.model.widget.other.Bridge;
import com.zenbefen.android.model.widget.other.Image;
import com.zenbefen.android.model.widget.other.LinkButton;
import com.zenbefen.android.model.widget.other.Player;
import com.zenbefen.android.model.widget.other.RTC;
import com.zenbefen.android.model.widget.other.eventor.Eventor;
import com.zenbefen.android.model.widget.other.reporting.ReportingWidget;
import com.zenbefen.android.model.widget.other.webhook.WebHook;
import com.zenbefen.android.model.widget.sensors.AccelerometerSensor;
import com.zenbefen.android.model.widget.sensors.BarometerSensor;
import com.zenbefen.android.model.widget.sensors.GPSStream;
import com.zenbefen.android.model.widget.sensors.GPSTrigger;
import com.zenbefen.android.model.widget.sensors.GravitySensor;
import com.zenbefen.android.model.widget.sensors.HumiditySensor;
import com.zenbefen.android.model.widget.sensors.LightSensor;
import com.zenbefen.android.model.widget.sensors.ProximitySensor;
import com.zenbefen.android.model.widget.sensors.TemperatureSensor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * The constant names are what find compares against, and they form the default help file name in
 * getDocFileName, so renaming a constant changes both the accepted type string and the file name.
 */
public enum WidgetType {

    /**
     * The blank-line groups below do not match what getWidgetGroup returns: TIMER sits here next
     * to RTC and BRIDGE but is grouped with CONTROLLERS, and VIDEO and IMAGE sit in the same run
     * but are grouped with DISPLAYS.
     */
    BUTTON,
    SLIDER,
    VERTICAL_SLIDER,

    RGB,
    ONE_AXIS_JOYSTICK,
    TWO_AXIS_JOYSTICK,
    STEP,
    VERTICAL_STEP,
    STYLED_BUTTON,

    LED,
    DIGIT4_DISPLAY,
    GAUGE,
    LCD,
    LABELED_VALUE_DISPLAY,
    ENHANCED_GRAPH,
    LEVEL_DISPLAY,
    VERTICAL_LEVEL_DISPLAY,
    TERMINAL,

    TWITTER,
    EMAIL,
    NOTIFICATION,

    VIDEO,
    EVENTOR,
    RTC,
    TIMER,
    BRIDGE,
    TABS,
    WEBHOOK,
    IMAGE,

    BLUETOOTH,
    BLUETOOTH_SERIAL,

    GPS_TRIGGER,
    GPS_STREAMING,
    LIGHT,
    TEMPERATURE,
    PROXIMITY,
    ACCELEROMETER,
    GRAVITY,
    BAROMETER,
    HUMIDITY,

    MENU,
    DEVICE_SELECTOR,
    TEXT_INPUT,
    NUMBER_INPUT,
    SEGMENTED_CONTROL,
    MAP,
    TABLE,
    TIME_INPUT,
    PLAYER,
    DEVICE_TILES,
    REPORT,
    LINK_BUTTON,

    /**
     * NOT_SUPPORTED has no case in any switch, so every getter gives it the fallback: a
     * NotSupportedWidget, the INTERFACE group, the app_name title, the webhook icon, OUT pin mode,
     * an AnyPinFilter, cost 200, no resizing, a 2x2 size and the doc file "not_supported.md".
     */
    NOT_SUPPORTED,
    ;

    /**
     * Scans values() in declaration order and compares each constant's toString(), which is its
     * name because this enum does not override it. The match is exact and case-sensitive, so
     * "button" does not match BUTTON and yields NOT_SUPPORTED. Unlike Enum.valueOf, an unknown or
     * null string never throws; a null argument simply fails every equals check.
     */
    public static WidgetType find(String typeString) {
        // The fallback is set before the loop so that a string with no match still returns a
        // usable constant that isSupported reports as false.
        WidgetType widgetType = NOT_SUPPORTED;
        for (WidgetType widgetTypeVar : WidgetType.values()) {
            // Names are unique, so at most one constant can match, and the break only ends the
            // scan early.
            if (widgetTypeVar.toString().equals(typeString)) {
                widgetType = widgetTypeVar;
                break;
            }
        }
        return widgetType;
    }

    /**
     * Builds a new widget object on every call. Every constant except NOT_SUPPORTED has its own
     * case, and the mapping must match getWidgetClass: for example, DIGIT4_DISPLAY builds a
     * ValueDisplay, ENHANCED_GRAPH a SuperGraph, EMAIL a Mail and REPORT a ReportingWidget, and
     * getWidgetClass names the same classes.
     */
    public Widget createWidget() {
        switch (this) {
            case BUTTON:
                return new Button();
            case STYLED_BUTTON:
                return new StyledButton();
            case SLIDER:
                return new Slider();
            case VERTICAL_SLIDER:
                return new VerticalSlider();
            case STEP:
                return new Step();
            case VERTICAL_STEP:
                return new VerticalStep();
            case TIMER:
                return new Timer();
            case TWO_AXIS_JOYSTICK:
                return new TwoAxisJoystick();
            case ONE_AXIS_JOYSTICK:
                return new OneAxisJoystick();
            case RGB:
                return new RGB();
            case DIGIT4_DISPLAY:
                return new ValueDisplay();
            case LABELED_VALUE_DISPLAY:
                return new LabeledValueDisplay();
            case LED:
                return new Led();
            case GAUGE:
                return new Gauge();
            case LEVEL_DISPLAY:
                return new LevelDisplay();
            case VERTICAL_LEVEL_DISPLAY:
                return new VerticalLevelDisplay();
            case ENHANCED_GRAPH:
                return new SuperGraph();
            case LCD:
                return new LCD();
            case TERMINAL:
                return new Terminal();
            case VIDEO:
                return new Video();
            case TWITTER:
                return new Twitter();
            case NOTIFICATION:
                return new Notification();
            case EMAIL:
                return new Mail();
            case BRIDGE:
                return new Bridge();
            case RTC:
                return new RTC();
            case BLUETOOTH:
                return new Bluetooth();
            case BLUETOOTH_SERIAL:
                return new BluetoothSerial();
            case EVENTOR:
                return new Eventor();
            case PLAYER:
                return new Player();
            case WEBHOOK:
                return new WebHook();
            case IMAGE:
                return new Image();
            case GPS_STREAMING:
                return new GPSStream();
            case GPS_TRIGGER:
                return new GPSTrigger();
            case LIGHT:
                return new LightSensor();
            case PROXIMITY:
                return new ProximitySensor();
            case TEMPERATURE:
                return new TemperatureSensor();
            case BAROMETER:
                return new BarometerSensor();
            case ACCELEROMETER:
                return new AccelerometerSensor();
            case GRAVITY:
                return new GravitySensor();
            case HUMIDITY:
                return new HumiditySensor();
            case TABS:
                return new Tabs();
            case MENU:
                return new Menu();
            case TABLE:
                return new Table();
            case TIME_INPUT:
                return new TimeInput();
            case DEVICE_SELECTOR:
                return new DeviceSelector();
            case DEVICE_TILES:
                return new DeviceTiles();
            case TEXT_INPUT:
                return new TextInput();
            case NUMBER_INPUT:
                return new NumberInput();
            case SEGMENTED_CONTROL:
                return new SegmentedControl();
            case REPORT:
                return new ReportingWidget();
            case MAP:
                return new Map();
            case LINK_BUTTON:
                return new LinkButton();
        }
        // Reached only by a constant with no case above, which is NOT_SUPPORTED, so an unknown
        // type string still yields a widget object.
        return new NotSupportedWidget();
    }

    /**
     * Only the NOT_SUPPORTED fallback from find is reported as unsupported. A constant that is
     * missing from some other switch still counts as supported here.
     */
    public boolean isSupported() {
        return this != NOT_SUPPORTED;
    }

    /**
     * Several blocks lead to the same group: STEP, VERTICAL_STEP and STYLED_BUTTON form a separate
     * block that also returns CONTROLLERS, and RTC has its own case that returns OTHER. TABS has
     * no case, so it reaches the default and lands in INTERFACE, as NOT_SUPPORTED does.
     */
    public WidgetGroup getWidgetGroup() {
        switch (this) {
            case BUTTON:
            case SLIDER:
            case RGB:
            case TWO_AXIS_JOYSTICK:
            case VERTICAL_SLIDER:
            case TIMER:
            case ONE_AXIS_JOYSTICK:
                return WidgetGroup.CONTROLLERS;
            case STEP:
            case VERTICAL_STEP:
            case STYLED_BUTTON:
                return WidgetGroup.CONTROLLERS;
            case DIGIT4_DISPLAY:
            case LED:
            case GAUGE:
            case LEVEL_DISPLAY:
            case VERTICAL_LEVEL_DISPLAY:
            case ENHANCED_GRAPH:
            case LCD:
            case LABELED_VALUE_DISPLAY:
            case TERMINAL:
            case IMAGE:
            case VIDEO:
                return WidgetGroup.DISPLAYS;
            case MENU:
            case TEXT_INPUT:
            case NUMBER_INPUT:
            case SEGMENTED_CONTROL:
            case MAP:
            case TABLE:
            case TIME_INPUT:
                return WidgetGroup.INTERFACE;
            case DEVICE_SELECTOR:
            case DEVICE_TILES:
                return WidgetGroup.DEVICE_MANAGEMENT;
            case TWITTER:
            case NOTIFICATION:
            case EMAIL:
                return WidgetGroup.NOTIFICATIONS;
            case BLUETOOTH:
            case BLUETOOTH_SERIAL:
            case WEBHOOK:
            case BRIDGE:
            case EVENTOR:
            case REPORT:
            case PLAYER:
            case LINK_BUTTON:
                return WidgetGroup.OTHER;
            case GPS_STREAMING:
            case GPS_TRIGGER:
            case LIGHT:
            case TEMPERATURE:
            case PROXIMITY:
            case ACCELEROMETER:
            case GRAVITY:
            case BAROMETER:
            case HUMIDITY:
                return WidgetGroup.SENSORS;
            case RTC:
                return WidgetGroup.OTHER;
            default:
                return WidgetGroup.INTERFACE;
        }
    }

    /**
     * Gives a dedicated string for the title shown while the widget has no title set, for the
     * listed types. Horizontal and vertical variants share one string; for example, LEVEL_DISPLAY
     * and VERTICAL_LEVEL_DISPLAY both return title_empty_level_display. Any other type falls
     * through to its normal title, so BUTTON gets widget_button_title.
     */
    public int getEmptyTitleResId() {
        switch (this) {
            case DIGIT4_DISPLAY:
                return R.string.title_empty_display;
            case LABELED_VALUE_DISPLAY:
                return R.string.title_empty_labeled_display;
            case LEVEL_DISPLAY:
            case VERTICAL_LEVEL_DISPLAY:
                return R.string.title_empty_level_display;
            case STEP:
            case VERTICAL_STEP:
                return R.string.title_empty_step;
            case GPS_STREAMING:
            case GPS_TRIGGER:
                return R.string.title_empty_gps;
            case LIGHT:
                return R.string.title_empty_light_sensor;
            case PROXIMITY:
                return R.string.title_empty_proximity_sensor;
            case TEMPERATURE:
                return R.string.title_empty_temp_sensor;
            case ACCELEROMETER:
                return R.string.title_empty_accelerometer_sensor;
            case GRAVITY:
                return R.string.title_empty_gravity_sensor;
            case BAROMETER:
                return R.string.title_empty_barometer_sensor;
            case HUMIDITY:
                return R.string.title_empty_humidity_sensor;
            case DEVICE_SELECTOR:
                return R.string.title_empty_device_selector;
            default:
                return getTitleResId();
        }
    }

    /**
     * Maps each constant to its display-name string resource. This method is also the fallback of
     * getEmptyTitleResId, so a change here affects the empty title of every type not listed there.
     */
    public int getTitleResId() {
        switch (this) {
            case BUTTON:
                return R.string.widget_button_title;
            case SLIDER:
                return R.string.widget_slider_title;
            case VERTICAL_SLIDER:
                return R.string.widget_vertical_slider_title;
            case STEP:
                return R.string.widget_step_title;
            case VERTICAL_STEP:
                return R.string.widget_vertical_step_title;
            case TIMER:
                return R.string.widget_timer_title;
            case TERMINAL:
                return R.string.widget_terminal_title;
            case TWO_AXIS_JOYSTICK:
                return R.string.widget_twoaxisjoystick_title;
            case RGB:
                return R.string.widget_rgb_title;
            case DIGIT4_DISPLAY:
                return R.string.widget_display_title;
            case LABELED_VALUE_DISPLAY:
                return R.string.widget_labeled_display_title;
            case LED:
                return R.string.widget_led_title;
            case GAUGE:
                return R.string.widget_gauge_title;
            case LEVEL_DISPLAY:
                return R.string.widget_level_display_title;
            case VERTICAL_LEVEL_DISPLAY:
                return R.string.widget_vertical_level_display_title;
            case ENHANCED_GRAPH:
                return R.string.widget_supergraph_title;
            case STYLED_BUTTON:
                return R.string.widget_styled_button_title;
            case LCD:
                return R.string.widget_lcd_title;
            case TWITTER:
                return R.string.widget_twitter_title;
            case NOTIFICATION:
                return R.string.widget_notification_title;
            case EMAIL:
                return R.string.widget_mail_title;
            case VIDEO:
                return R.string.widget_video_title;
            case IMAGE:
                return R.string.widget_image_title;
            case WEBHOOK:
                return R.string.widget_webhook_title;
            case PLAYER:
                return R.string.widget_player_title;
            case EVENTOR:
                return R.string.widget_eventor_title;
            case RTC:
                return R.string.widget_rtc_title;
            case TABS:
                return R.string.widget_tabs_title;
            case BRIDGE:
                return R.string.widget_bridge_title;
            case BLUETOOTH:
                return R.string.widget_bluetooth_title;
            case BLUETOOTH_SERIAL:
                return R.string.widget_bluetooth_serial_title;
            case MENU:
                return R.string.widget_menu_title;
            case DEVICE_SELECTOR:
                return R.string.widget_device_selector_title;
            case SEGMENTED_CONTROL:
                return R.string.widget_segmented_control_title;
            case TABLE:
                return R.string.widget_table_title;
            case MAP:
                return R.string.widget_map_title;
            case TEXT_INPUT:
                return R.string.widget_text_input_title;
            case NUMBER_INPUT:
                return R.string.widget_number_input_title;
            case TIME_INPUT:
                return R.string.widget_time_input_title;
            case GPS_STREAMING:
                return R.string.widget_gps_stream_title;
            case GPS_TRIGGER:
                return R.string.widget_gps_trigger_title;
            case LIGHT:
                return R.string.widget_light_sensor_title;
            case PROXIMITY:
                return R.string.widget_proximity_sensor_title;
            case TEMPERATURE:
                return R.string.widget_temp_sensor_title;
            case ACCELEROMETER:
                return R.string.widget_accelerometer_sensor_title;
            case GRAVITY:
                return R.string.widget_gravity_sensor_title;
            case BAROMETER:
                return R.string.widget_barometer_sensor_title;
            case HUMIDITY:
                return R.string.widget_humidity_sensor_title;
            case DEVICE_TILES:
                return R.string.widget_device_tiles_title;
            case REPORT:
                return R.string.widget_reports_title;
            case LINK_BUTTON:
                return R.string.widget_link_button_title;
        }
        // Any constant without a case above, NOT_SUPPORTED included, gets the application name as
        // its title.
        return R.string.app_name;
    }

    /**
     * Returns true only for the listed types and false for all others. The variants do not always
     * agree: VERTICAL_SLIDER may have no title but SLIDER may not, and VERTICAL_LEVEL_DISPLAY is
     * optional while LEVEL_DISPLAY is not.
     */
    public boolean isTitleOptional() {
        switch (this) {
            case DIGIT4_DISPLAY:
            case LABELED_VALUE_DISPLAY:
            case VERTICAL_SLIDER:
            case IMAGE:
            case MENU:
            case DEVICE_SELECTOR:
            case VERTICAL_LEVEL_DISPLAY:
            case LINK_BUTTON:
            case STYLED_BUTTON:
            case TEXT_INPUT:
            case NUMBER_INPUT:
                return true;
        }
        return false;
    }

    /**
     * Special cases cover types that share a file or use a different base name. For example,
     * SLIDER and VERTICAL_SLIDER both return "slider.md", and BLUETOOTH returns "ble.md" while
     * BLUETOOTH_SERIAL returns "bluetooth.md". Any other type uses its lowercased name, so LED
     * becomes "led.md" and GPS_TRIGGER becomes "gps_trigger.md".
     */
    public String getDocFileName() {
        switch (this) {
            case SLIDER:
            case VERTICAL_SLIDER:
                return "slider.md";
            case BLUETOOTH:
                return "ble.md";
            case BLUETOOTH_SERIAL:
                return "bluetooth.md";
            case LEVEL_DISPLAY:
            case VERTICAL_LEVEL_DISPLAY:
                return "level_display.md";
            case TWO_AXIS_JOYSTICK:
                return "joystick.md";
            case STEP:
            case VERTICAL_STEP:
                return "step.md";
            case DIGIT4_DISPLAY:
                return "value_display.md";
            case ENHANCED_GRAPH:
                return "super_chart.md";
            case PLAYER:
                return "music_player.md";
        }
        // Locale.ROOT keeps the lowercasing independent of the device language; under a Turkish
        // locale, for example, "I" would lower to a dotless i and LINK_BUTTON would no longer give
        // the plain "link_button.md".
        return toString().toLowerCase(Locale.ROOT) + ".md";
    }

    /**
     * Maps each type to its palette icon drawable. Some types share one: BLUETOOTH and
     * BLUETOOTH_SERIAL share the Bluetooth icon, and IMAGE returns the same webhook drawable that
     * is the fallback below.
     */
    public int getIconResId() {
        switch (this) {
            case BUTTON:
                return R.drawable.ic_widget_button;
            case SLIDER:
                return R.drawable.ic_widget_slider_h;
            case VERTICAL_SLIDER:
                return R.drawable.ic_widget_slider_v;
            case VIDEO:
                return R.drawable.ic_widget_video;
            case TWO_AXIS_JOYSTICK:
                return R.drawable.ic_widget_joystick;
            case RGB:
                return R.drawable.ic_widget_zergba;
            case TIMER:
                return R.drawable.ic_widget_timer;
            case BLUETOOTH:
            case BLUETOOTH_SERIAL:
                return R.drawable.ic_widget_bluetooth;
            case WEBHOOK:
            case IMAGE:
                return R.drawable.ic_widget_webhook;
            case EMAIL:
                return R.drawable.ic_widget_email;
            case NOTIFICATION:
                return R.drawable.ic_widget_push_notifications;
            case TWITTER:
                return R.drawable.ic_widget_twitter;
            case EVENTOR:
                return R.drawable.ic_widget_eventor;
            case RTC:
                return R.drawable.ic_widget_rtc;
            case BRIDGE:
                return R.drawable.ic_widget_bridge;
            case GPS_STREAMING:
                return R.drawable.ic_widget_gps;
            case GPS_TRIGGER:
                return R.drawable.ic_widget_gps_trigger;
            case TERMINAL:
                return R.drawable.ic_widget_terminal;
            case PLAYER:
                return R.drawable.ic_widget_player;
            case DIGIT4_DISPLAY:
                return R.drawable.ic_widget_value_display;
            case LABELED_VALUE_DISPLAY:
                return R.drawable.ic_widget_labeled_display;
            case LED:
                return R.drawable.ic_widget_led;
            case GAUGE:
                return R.drawable.ic_widget_gauge;
            case LEVEL_DISPLAY:
                return R.drawable.ic_widget_level_h;
            case VERTICAL_LEVEL_DISPLAY:
                return R.drawable.ic_widget_level_v;
            case LCD:
                return R.drawable.ic_widget_lcd;
            case STEP:
                return R.drawable.ic_widget_step_h;
            case VERTICAL_STEP:
                return R.drawable.ic_widget_step_v;
            case TABS:
                return R.drawable.ic_widget_tabs;
            case MENU:
                return R.drawable.ic_widget_menu;
            case STYLED_BUTTON:
                return R.drawable.ic_widget_styled_button;
            case MAP:
                return R.drawable.ic_widget_map;
            case TABLE:
                return R.drawable.ic_widget_table;
            case DEVICE_SELECTOR:
                return R.drawable.ic_widget_device_selector;
            case TIME_INPUT:
                return R.drawable.ic_widget_timeinput;
            case TEXT_INPUT:
                return R.drawable.ic_widget_text_input;
            case DEVICE_TILES:
                return R.drawable.ic_widget_devicetiles;
            case LIGHT:
                return R.drawable.ic_widget_light_sensor;
            case PROXIMITY:
                return R.drawable.ic_widget_proximity_sensor;
            case TEMPERATURE:
                return R.drawable.ic_widget_temperature_sensor;
            case ACCELEROMETER:
                return R.drawable.ic_widget_accelerometer_sensor;
            case GRAVITY:
                return R.drawable.ic_widget_gravity_sensor;
            case BAROMETER:
                return R.drawable.ic_widget_barometer_sensor;
            case HUMIDITY:
                return R.drawable.ic_widget_humidity_sensor;
            case ENHANCED_GRAPH:
                return R.drawable.ic_widget_graph;
            case SEGMENTED_CONTROL:
                return R.drawable.ic_widget_segmented_control;
            case NUMBER_INPUT:
                return R.drawable.ic_widget_numeric_input;
            case REPORT:
                return R.drawable.ic_widget_report;
        }
        // Any constant without a case above, NOT_SUPPORTED included, gets the webhook drawable.
        return R.drawable.ic_widget_webhook;
    }

    /**
     * Only three types return a non-empty list. The BLUETOOTH and BLUETOOTH_SERIAL lists each name
     * the other, and the DEVICE_TILES list includes DEVICE_TILES itself. The lists do not mirror
     * each other: BRIDGE appears in the BLUETOOTH list, but BRIDGE's own list is empty, so a check
     * that reads only one side's list can give a different answer depending on which side is read.
     */
    public List<WidgetType> getNotSupportedWithList() {
        switch (this) {
            case BLUETOOTH:
                // Arrays.asList returns a fixed-size list, so a caller calling add or remove on
                // these results gets UnsupportedOperationException, while the empty ArrayList
                // returned for other types can be changed.
                return Arrays.asList(BLUETOOTH_SERIAL,
                        BRIDGE,
                        RTC,
                        DEVICE_TILES,
                        REPORT);
            case BLUETOOTH_SERIAL:
                return Arrays.asList(BLUETOOTH,
                        BRIDGE,
                        RTC,
                        DEVICE_TILES,
                        REPORT);
            case DEVICE_TILES:
                return Arrays.asList(DEVICE_SELECTOR, DEVICE_TILES, EVENTOR,
                        REPORT,
                        TWITTER, NOTIFICATION, EMAIL,
                        BRIDGE, RTC,
                        BLUETOOTH, BLUETOOTH_SERIAL,
                        GPS_TRIGGER, GPS_STREAMING,
                        LIGHT, TEMPERATURE, PROXIMITY,
                        ACCELEROMETER, GRAVITY, BAROMETER,
                        HUMIDITY);
        }
        // A new empty list is made on each call, so a caller that changes it does not affect later
        // calls.
        return new ArrayList<>();
    }

    /**
     * Returns false only for EVENTOR, WEBHOOK and DEVICE_TILES. Every other type, NOT_SUPPORTED
     * included, returns true through the fallback.
     */
    public boolean isSelectorSelectionSupported() {
        switch (this) {
            case EVENTOR:
            case WEBHOOK:
            case DEVICE_TILES:
                return false;
        }
        return true;
    }

    /**
     * Only the listed types return true. Most of them are OUT types in getPinMode; ENHANCED_GRAPH
     * and MAP are the exceptions, since getPinMode returns IN for both.
     */
    public boolean isTagSelectionSupported() {
        switch (this) {
            case VERTICAL_SLIDER:
            case SLIDER:
            case TWO_AXIS_JOYSTICK:
            case ONE_AXIS_JOYSTICK:
            case RGB:
            case BUTTON:
            case TIMER:
            case STEP:
            case VERTICAL_STEP:
            case ENHANCED_GRAPH:
            case STYLED_BUTTON:
            case MENU:
            case SEGMENTED_CONTROL:
            case TIME_INPUT:
            case MAP:
                return true;
        }
        return false;
    }

    /**
     * Returns true for the listed notification, sensor, connectivity and layout types, such as
     * EMAIL, RTC, GPS_STREAMING, MAP, DEVICE_TILES and TABS. All other types return false.
     */
    public boolean isSingleSupported() {
        switch (this) {
            case EMAIL:
            case NOTIFICATION:
            case TWITTER:
            case RTC:
            case BLUETOOTH:
            case BLUETOOTH_SERIAL:
            case BRIDGE:
            case EVENTOR:
            case LIGHT:
            case PROXIMITY:
            case TEMPERATURE:
            case HUMIDITY:
            case ACCELEROMETER:
            case GRAVITY:
            case BAROMETER:
            case REPORT:
            case GPS_STREAMING:
            case MAP:
            case DEVICE_TILES:
            case TABS:
                return true;
        }
        return false;
    }

    /**
     * Returns true only for BUTTON, TIMER and STYLED_BUTTON.
     */
    public boolean isAnalogAsDigitalSupported() {
        switch (this) {
            case BUTTON:
            case TIMER:
            case STYLED_BUTTON:
                return true;
        }
        return false;
    }

    /**
     * BUTTON and STYLED_BUTTON return true here and also in isAnalogAsDigitalSupported. TIMER
     * returns true only there, while the sliders, steps, joysticks and RGB return true only here.
     */
    public boolean isDigitalPWMAsAnalogSupported() {
        switch (this) {
            case BUTTON:
            case RGB:
            case TWO_AXIS_JOYSTICK:
            case ONE_AXIS_JOYSTICK:
            case SLIDER:
            case VERTICAL_SLIDER:
            case STEP:
            case VERTICAL_STEP:
            case STYLED_BUTTON:
                return true;
        }
        return false;
    }

    /**
     * The IN cases are split over four blocks that all return the same value. IN covers the value
     * displays, LED, TERMINAL, LCD, GAUGE, IMAGE, TABLE, MAP, the level displays, ENHANCED_GRAPH
     * and DEVICE_TILES. Every other type returns OUT, either from its listed case or from the
     * fallback below; the sensors, TWITTER, NOTIFICATION, TABS and the input fields are among
     * those that reach OUT through the fallback.
     */
    public PinMode getPinMode() {
        switch (this) {
            case BUTTON:
            case SLIDER:
            case TWO_AXIS_JOYSTICK:
            case ONE_AXIS_JOYSTICK:
            case VERTICAL_SLIDER:
            case RGB:
            case TIMER:
            case VIDEO:
            case EVENTOR:
            case BRIDGE:
            case PLAYER:
            case EMAIL:
            case RTC:
            case WEBHOOK:
            case SEGMENTED_CONTROL:
            case STEP:
            case VERTICAL_STEP:
            case MENU:
            case TIME_INPUT:
            case STYLED_BUTTON:
            case LINK_BUTTON:
                return PinMode.OUT;
            case DIGIT4_DISPLAY:
            case LABELED_VALUE_DISPLAY:
            case LED:
            case TERMINAL:
            case LCD:
            case GAUGE:
                return PinMode.IN;
            case IMAGE:
            case TABLE:
            case MAP:
                return PinMode.IN;
            case LEVEL_DISPLAY:
            case VERTICAL_LEVEL_DISPLAY:
                return PinMode.IN;
            case ENHANCED_GRAPH:
            case DEVICE_TILES:
                return PinMode.IN;
        }
        return PinMode.OUT;
    }

    /**
     * Must stay in step with createWidget, case by case; both map every constant except
     * NOT_SUPPORTED to the same model class, and both give NotSupportedWidget for NOT_SUPPORTED.
     */
    public Class<? extends Widget> getWidgetClass() {
        switch (this) {
            case BUTTON:
                return Button.class;
            case SLIDER:
                return Slider.class;
            case VERTICAL_SLIDER:
                return VerticalSlider.class;
            case STEP:
                return Step.class;
            case VERTICAL_STEP:
                return VerticalStep.class;
            case TIMER:
                return Timer.class;
            case TWO_AXIS_JOYSTICK:
                return TwoAxisJoystick.class;
            case ONE_AXIS_JOYSTICK:
                return OneAxisJoystick.class;
            case RGB:
                return RGB.class;
            case DIGIT4_DISPLAY:
                return ValueDisplay.class;
            case LABELED_VALUE_DISPLAY:
                return LabeledValueDisplay.class;
            case LED:
                return Led.class;
            case GAUGE:
                return Gauge.class;
            case LEVEL_DISPLAY:
                return LevelDisplay.class;
            case VERTICAL_LEVEL_DISPLAY:
                return VerticalLevelDisplay.class;
            case ENHANCED_GRAPH:
                return SuperGraph.class;
            case STYLED_BUTTON:
                return StyledButton.class;
            case LCD:
                return LCD.class;
            case TERMINAL:
                return Terminal.class;
            case VIDEO:
                return Video.class;
            case TWITTER:
                return Twitter.class;
            case NOTIFICATION:
                return Notification.class;
            case EMAIL:
                return Mail.class;
            case BRIDGE:
                return Bridge.class;
            case RTC:
                return RTC.class;
            case TABS:
                return Tabs.class;
            case IMAGE:
                return Image.class;
            case EVENTOR:
                return Eventor.class;
            case PLAYER:
                return Player.class;
            case WEBHOOK:
                return WebHook.class;
            case BLUETOOTH:
                return Bluetooth.class;
            case BLUETOOTH_SERIAL:
                return BluetoothSerial.class;
            case GPS_TRIGGER:
                return GPSTrigger.class;
            case GPS_STREAMING:
                return GPSStream.class;
            case LIGHT:
                return LightSensor.class;
            case PROXIMITY:
                return ProximitySensor.class;
            case TEMPERATURE:
                return TemperatureSensor.class;
            case ACCELEROMETER:
                return AccelerometerSensor.class;
            case GRAVITY:
                return GravitySensor.class;
            case BAROMETER:
                return BarometerSensor.class;
            case HUMIDITY:
                return HumiditySensor.class;
            case MENU:
                return Menu.class;
            case DEVICE_SELECTOR:
                return DeviceSelector.class;
            case TEXT_INPUT:
                return TextInput.class;
            case NUMBER_INPUT:
                return NumberInput.class;
            case SEGMENTED_CONTROL:
                return SegmentedControl.class;
            case MAP:
                return Map.class;
            case TABLE:
                return Table.class;
            case TIME_INPUT:
                return TimeInput.class;
            case DEVICE_TILES:
                return DeviceTiles.class;
            case REPORT:
                return ReportingWidget.class;
            case LINK_BUTTON:
                return LinkButton.class;
        }
        return NotSupportedWidget.class;
    }

    /**
     * Returns a fixed cost per type, from 0 up to 1900 for DEVICE_SELECTOR. Several separate
     * blocks return the same amount; for example, the BUTTON block and the DIGIT4_DISPLAY block
     * both return 200. TWITTER, BLUETOOTH, BLUETOOTH_SERIAL, TABS and REPORT cost nothing.
     * Example: a BUTTON costs 200, a GAUGE 300 and a DEVICE_TILES 1700.
     */
    public int getEnergyCost() {
        switch (this) {
            case VERTICAL_SLIDER:
            case SLIDER:
            case BUTTON:
                return 200;
            case DIGIT4_DISPLAY:
            case TERMINAL:
            case TIMER:
                return 200;
            case ACCELEROMETER:
            case TEXT_INPUT:
            case NUMBER_INPUT:
            case MENU:
            case SEGMENTED_CONTROL:
            case NOTIFICATION:
            case LCD:
            case LABELED_VALUE_DISPLAY:
            case TWO_AXIS_JOYSTICK:
            case ONE_AXIS_JOYSTICK:
            case RGB:
            case PLAYER:
                return 400;
            case BRIDGE:
            case RTC:
            case LED:
            case EMAIL:
                return 100;
            case HUMIDITY:
            case BAROMETER:
            case TEMPERATURE:
            case PROXIMITY:
            case LIGHT:
            case GAUGE:
            case STYLED_BUTTON:
            case GRAVITY:
                return 300;
            case VIDEO:
            case GPS_TRIGGER:
            case GPS_STREAMING:
            case WEBHOOK:
            case EVENTOR:
            case STEP:
            case VERTICAL_STEP:
            case LINK_BUTTON:
                return 500;
            case MAP:
            case IMAGE:
                return 600;
            case TABLE:
                return 800;
            case ENHANCED_GRAPH:
                return 900;
            case DEVICE_TILES:
                return 1700;
            case DEVICE_SELECTOR:
                return 1900;
            case TWITTER:
            case BLUETOOTH:
            case BLUETOOTH_SERIAL:
            case TABS:
            case REPORT:
                return 0;
        }
        // LEVEL_DISPLAY, VERTICAL_LEVEL_DISPLAY, TIME_INPUT and NOT_SUPPORTED have no case above
        // and get this 200.
        return 200;
    }

    /**
     * Returns a new filter object on each call and chooses among four filter classes by type. The
     * slider, step, joystick and RGB types get VirtualAndPwmPinFilter. The input, table, media,
     * LED, terminal and some sensor types get VirtualPinFilter. GAUGE, LCD, IMAGE, LIGHT,
     * TEMPERATURE, BAROMETER and the level displays get AnalogAndVirtualPinFilter.
     */
    public PinFilter createFilter() {
        switch (this) {
            case SLIDER:
            case VERTICAL_SLIDER:
            case TWO_AXIS_JOYSTICK:
            case ONE_AXIS_JOYSTICK:
            case RGB:
            case STEP:
            case VERTICAL_STEP:
                return new VirtualAndPwmPinFilter();
            case TABLE:
            case MENU:
            case SEGMENTED_CONTROL:
            case TIME_INPUT:
            case WEBHOOK:
            case EVENTOR:
            case RTC:
            case TERMINAL:
            case VIDEO:
            case LED:
            case GPS_STREAMING:
            case MAP:
            case ACCELEROMETER:
            case GRAVITY:
            case PLAYER:
            case DEVICE_TILES:
            case TEXT_INPUT:
            case NUMBER_INPUT:
                return new VirtualPinFilter();
            case GAUGE:
            case LCD:
            case IMAGE:
            case LIGHT:
            case TEMPERATURE:
            case BAROMETER:
            case LEVEL_DISPLAY:
            case VERTICAL_LEVEL_DISPLAY:
                return new AnalogAndVirtualPinFilter();
        }
        // Every unlisted type gets AnyPinFilter, including BUTTON, STYLED_BUTTON, TIMER, the value
        // displays, PROXIMITY and HUMIDITY.
        return new AnyPinFilter();
    }

    /**
     * The joysticks, sliders, RGB, the steps and DEVICE_TILES take the lower bound from the
     * model's getPwmMin. The value and labeled displays, LCD, the level displays, ENHANCED_GRAPH
     * and GAUGE take it from getArMin. Every other type returns 0.
     */
    public int getDefaultMinValue(HardwareModel hardwareModel) {
        // A null model returns 0 before the switch, so no model method is called on null; with no
        // model, every type gets the range 0 to 255 from the two methods together.
        if (hardwareModel == null) return 0;
        switch (this) {
            case TWO_AXIS_JOYSTICK:
            case ONE_AXIS_JOYSTICK:
                return hardwareModel.getPwmMin();
            case SLIDER:
            case VERTICAL_SLIDER:
                return hardwareModel.getPwmMin();
            case RGB:
            case STEP:
            case VERTICAL_STEP:
            case DEVICE_TILES:
                return hardwareModel.getPwmMin();
            case LABELED_VALUE_DISPLAY:
            case DIGIT4_DISPLAY:
                return hardwareModel.getArMin();
            case LCD:
                return hardwareModel.getArMin();
            case LEVEL_DISPLAY:
            case VERTICAL_LEVEL_DISPLAY:
            case ENHANCED_GRAPH:
                return hardwareModel.getArMin();
            case GAUGE:
                return hardwareModel.getArMin();
        }
        return 0;
    }

    /**
     * Matches getDefaultMinValue case for case, with getPwmMax and getArMax in place of the
     * minimums. Types not listed get 255 even when a model is given, so BUTTON always defaults to
     * the range 0 to 255.
     */
    public int getDefaultMaxValue(HardwareModel hardwareModel) {
        if (hardwareModel == null) return 255;
        switch (this) {
            case TWO_AXIS_JOYSTICK:
            case ONE_AXIS_JOYSTICK:
                return hardwareModel.getPwmMax();
            case SLIDER:
            case VERTICAL_SLIDER:
                return hardwareModel.getPwmMax();
            case RGB:
            case STEP:
            case VERTICAL_STEP:
            case DEVICE_TILES:
                return hardwareModel.getPwmMax();
            case LABELED_VALUE_DISPLAY:
            case DIGIT4_DISPLAY:
                return hardwareModel.getArMax();
            case LCD:
                return hardwareModel.getArMax();
            case LEVEL_DISPLAY:
            case VERTICAL_LEVEL_DISPLAY:
            case ENHANCED_GRAPH:
                return hardwareModel.getArMax();
            case GAUGE:
                return hardwareModel.getArMax();
        }
        return 255;
    }

    /**
     * Returns how the widget may be resized on the grid. Types not listed, such as STEP, TIMER's
     * neighbours the sensors TEMPERATURE and PROXIMITY, TABS and the notification types, get NONE.
     * The variant pairs differ: SLIDER is HORIZONTAL while VERTICAL_SLIDER is VERTICAL, and both
     * level displays are BOTH.
     */
    public ResizeSupport getResizeSupport() {
        switch (this) {
            case BUTTON:
            case SLIDER:
            case TIMER:
            case DIGIT4_DISPLAY:
            case LABELED_VALUE_DISPLAY:
            case LIGHT:
            case BAROMETER:
            case HUMIDITY:
            case MENU:
            case DEVICE_SELECTOR:
            case TEXT_INPUT:
            case REPORT:
                return ResizeSupport.HORIZONTAL;
            case VERTICAL_SLIDER:
            case ENHANCED_GRAPH:
            case DEVICE_TILES:
                return ResizeSupport.VERTICAL;
            case ONE_AXIS_JOYSTICK:
            case TWO_AXIS_JOYSTICK:
            case RGB:
            case LED:
            case GAUGE:
            case TERMINAL:
            case VIDEO:
            case IMAGE:
            case TABLE:
            case MAP:
            case LEVEL_DISPLAY:
            case VERTICAL_LEVEL_DISPLAY:
            case STYLED_BUTTON:
            case NUMBER_INPUT:
            case LINK_BUTTON:
                return ResizeSupport.BOTH;
        }
        return ResizeSupport.NONE;
    }

    /**
     * Gives the default size of a newly placed widget, as a new Size on each call. Judging by
     * SLIDER (4, 1) against VERTICAL_SLIDER (1, 3), the first argument is the horizontal extent.
     * Types that are not listed, NOT_SUPPORTED included, get 2x2.
     */
    public Size getSize() {
        switch (this) {
            case BUTTON:
                return new Size(2, 2);
            case SLIDER:
                return new Size(4, 1);
            case VERTICAL_SLIDER:
                return new Size(1, 3);
            case STEP:
                return new Size(4, 1);
            case VERTICAL_STEP:
                return new Size(2, 2);
            case TIMER:
                return new Size(3, 1);
            case ONE_AXIS_JOYSTICK:
            case TWO_AXIS_JOYSTICK:
                return new Size(5, 4);
            case RGB:
                return new Size(4, 3);
            case LEVEL_DISPLAY:
                return new Size(3, 1);
            case VERTICAL_LEVEL_DISPLAY:
                return new Size(1, 3);
            case DIGIT4_DISPLAY:
                return new Size(2, 1);
            case LABELED_VALUE_DISPLAY:
                return new Size(4, 1);
            case MENU:
                return new Size(4, 1);
            case LED:
                return new Size(1, 1);
            case ENHANCED_GRAPH:
                return new Size(8, 3);
            case STYLED_BUTTON:
                return new Size(4, 1);
            case LCD:
                return new Size(8, 2);
            case GAUGE:
                return new Size(4, 3);
            case TERMINAL:
                return new Size(8, 3);
            case VIDEO:
                return new Size(6, 3);
            case TWITTER:
            case NOTIFICATION:
            case EMAIL:
                return new Size(2, 1);
            case BRIDGE:
            case RTC:
            case BLUETOOTH:
            case BLUETOOTH_SERIAL:
                return new Size(2, 1);
            case WEBHOOK:
                return new Size(2, 1);
            case EVENTOR:
                return new Size(2, 1);
            case NUMBER_INPUT:
                return new Size(4, 1);
            case TEXT_INPUT:
                return new Size(4, 1);
            case TABS:
                return new Size(8, 1);
            case IMAGE:
                return new Size(4, 3);
            case GPS_STREAMING:
            case GPS_TRIGGER:
                return new Size(2, 1);
            case LIGHT:
            case PROXIMITY:
            case TEMPERATURE:
            case BAROMETER:
            case ACCELEROMETER:
            case GRAVITY:
            case HUMIDITY:
                return new Size(2, 1);
            case PLAYER:
                return new Size(8, 2);
            case TABLE:
                return new Size(8, 3);
            case TIME_INPUT:
                return new Size(4, 1);
            case REPORT:
                return new Size(4, 1);
            case MAP:
                return new Size(8, 3);
            case DEVICE_TILES:
                return new Size(8, 6);
            case DEVICE_SELECTOR:
                return new Size(4, 1);
            case SEGMENTED_CONTROL:
                return new Size(8, 1);
            case LINK_BUTTON:
                return new Size(4, 1);
        }
        return new Size(2, 2);
    }

    /**
     * Only the listed types have a minimum smaller than their default. For every other type the
     * minimum is the default size itself, so the widget can grow from its default but not shrink
     * below it. Example: LABELED_VALUE_DISPLAY starts at 4x1 and may shrink to 2x1, while TIMER
     * starts at 3x1 and cannot go below 3x1.
     */
    public Size getMinSize() {
        switch (this) {
            case LABELED_VALUE_DISPLAY:
                return new Size(2, 1);
            case TERMINAL:
                return new Size(4, 2);
            case VIDEO:
            case TWO_AXIS_JOYSTICK:
            case ONE_AXIS_JOYSTICK:
                return new Size(4, 3);
            case VERTICAL_LEVEL_DISPLAY:
                return new Size(1, 2);
            case IMAGE:
                return new Size(2, 1);
            case MAP:
                return new Size(3, 3);
            case TABLE:
                return new Size(3, 3);
            case STYLED_BUTTON:
            case LINK_BUTTON:
                return new Size(2, 1);
        }
        return getSize();
    }

    /**
     * Every type has a maximum of 8x9 except the ones listed. HUMIDITY, BAROMETER, TIMER and
     * TEMPERATURE are capped at 4x1, so with HORIZONTAL resizing a TIMER can range in width from 3
     * to 4. LED starts at 1x1, resizes both ways and can grow up to 4x4.
     */
    public Size getMaxSize() {
        switch (this) {
            case HUMIDITY:
            case BAROMETER:
            case TIMER:
            case TEMPERATURE:
                return new Size(4, 1);
            case LED:
                return new Size(4, 4);
        }
        return new Size(8, 9);
    }

}
