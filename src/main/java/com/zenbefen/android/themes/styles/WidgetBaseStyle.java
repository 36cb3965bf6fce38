/*
 * Describes the look that widgets have in common (border, background, corners, shadow, highlight,
 * label text style keys, resize frame and per-category colors), along with one nested style object
 * for each widget type. The nested fields carry Gson @SerializedName keys, so each widget type's
 * entry in the theme JSON is read into the matching field, while the primitive fields are read
 * back through getters. The copy constructor lets code start from an existing instance and then
 * change the category colors, or, from inside this package, the background color.
 */
package com.zenbefen.android.themes.styles;

import com.zenbefen.android.themes.styles.widgets.BluetoothStyle;
import com.zenbefen.android.themes.styles.widgets.BridgeStyle;
import com.zenbefen.android.themes.styles.widgets.ButtonStyle;
import com.zenbefen.android.themes.styles.widgets.DeviceTilesStyle;
import com.zenbefen.android.themes.styles.widgets.GPSStyle;
import com.zenbefen.android.themes.styles.widgets.GaugeStyle;
import com.zenbefen.android.themes.styles.widgets.GraphStyle;
import com.zenbefen.android.themes.styles.widgets.HistoryGraphStyle;
import com.zenbefen.android.themes.styles.widgets.JoystickStyle;
import com.zenbefen.android.themes.styles.widgets.LCDStyle;
import com.zenbefen.android.themes.styles.widgets.LedStyle;
import com.zenbefen.android.themes.styles.widgets.LevelStyle;
import com.zenbefen.android.themes.styles.widgets.MailStyle;
import com.zenbefen.android.themes.styles.widgets.MapStyle;
import com.zenbefen.android.themes.styles.widgets.MenuStyle;
import com.zenbefen.android.themes.styles.widgets.NotificationStyle;
import com.zenbefen.android.themes.styles.widgets.NumberInputStyle;
import com.zenbefen.android.themes.styles.widgets.PlayerStyle;
import com.zenbefen.android.themes.styles.widgets.RGBStyle;
import com.zenbefen.android.themes.styles.widgets.RTCStyle;
import com.zenbefen.android.themes.styles.widgets.ReportingWidgetStyle;
import com.zenbefen.android.themes.styles.widgets.SliderStyle;
import com.zenbefen.android.themes.styles.widgets.StyledButtonStyle;
import com.zenbefen.android.themes.styles.widgets.SuperGraphStyle;
import com.zenbefen.android.themes.styles.widgets.TableStyle;
import com.zenbefen.android.themes.styles.widgets.TabsStyle;
import com.zenbefen.android.themes.styles.widgets.TerminalStyle;
import com.zenbefen.android.themes.styles.widgets.TextInputStyle;
import com.zenbefen.android.themes.styles.widgets.TimeInputStyle;
import com.zenbefen.android.themes.styles.widgets.TimerStyle;
import com.zenbefen.android.themes.styles.widgets.TwitterStyle;
import com.zenbefen.android.themes.styles.widgets.ValueDisplayStyle;
import com.zenbefen.android.themes.styles.widgets.VideoStyle;
import com.zenbefen.android.themes.styles.widgets.WebHookStyle;
import com.google.gson.annotations.SerializedName;

/**
 * The class is final, so the copy constructor and getters here are its whole behavior and no
 * subclass can add fields that the copy would miss.
 */
public final class WidgetBaseStyle {

    /**
     * Border width and corner radius are plain ints; no method here converts units or checks
     * ranges, and the getters return them unchanged.
     */
    private int borderStrokeWidth;
    private int borderStrokeColor;

    private int backgroundColor;
    private int cornerRadius;

    /**
     * shadowAlpha and highlightAlpha have no initializer, so an instance that never assigns them
     * stays at 0, unlike resizeFrameAlpha.
     */
    private int shadowColor;
    private float shadowAlpha;

    /**
     * The shadow color for the highlighted state is copied by the copy constructor but left out of
     * toString.
     */
    private int highlightedShadowColor;

    private int highlightColor;
    private float highlightAlpha;

    /**
     * These hold a text style key as a string, not a TextStyle; no method here resolves the key,
     * so a null just passes through the getter.
     */
    private String nameLabelTextStyle;
    private String pinLabelTextStyle;

    private int resizeFrameColor;
    /**
     * Starts at 1 rather than 0, so an instance that never assigns it reports a fully opaque frame
     * alpha.
     */
    private float resizeFrameAlpha = 1f;

    /**
     * These are the colors for each widget category; unlike the other base fields they have public
     * setters, so code outside the package can recolor a category after the theme is loaded.
     */
    private int controllersColor;
    private int displaysColor;
    private int notificationsColor;
    private int otherColor;
    private int sensorsColor;
    private int interfaceColor;

    /**
     * Each key names a widget type in the theme JSON; Gson matches on the annotation value, not
     * the field name, so renaming a field is harmless but changing a key changes which JSON entry
     * is read.
     */
    @SerializedName(value = "Button")
    public ButtonStyle button;

    @SerializedName(value = "StyledButton")
    public StyledButtonStyle styledButton;

    @SerializedName(value = "Slider")
    public SliderStyle slider;

    @SerializedName(value = "Gauge")
    public GaugeStyle gauge;

    @SerializedName(value = "HistoryGraph")
    public HistoryGraphStyle historyGraph;

    @SerializedName(value = "LCD")
    public LCDStyle lcd;

    /**
     * The JSON key and the field name differ here, as they do for BLE, EnhancedGraph and MENU
     * below, so trace a theme entry by its key.
     */
    @SerializedName(value = "zeRGBa")
    public RGBStyle rgb;

    @SerializedName(value = "LED")
    public LedStyle led;

    @SerializedName(value = "RTC")
    public RTCStyle rtc;

    @SerializedName(value = "Terminal")
    public TerminalStyle terminal;

    @SerializedName(value = "Graph")
    public GraphStyle graph;

    @SerializedName(value = "Joystick")
    public JoystickStyle joystick;

    @SerializedName(value = "Timer")
    public TimerStyle timer;

    @SerializedName(value = "ValueDisplay")
    public ValueDisplayStyle valueDisplay;

    @SerializedName(value = "Bridge")
    public BridgeStyle bridge;

    @SerializedName(value = "Notification")
    public NotificationStyle notification;

    @SerializedName(value = "Mail")
    public MailStyle mail;

    @SerializedName(value = "Twitter")
    public TwitterStyle twitter;

    @SerializedName(value = "Tabs")
    public TabsStyle tabs;

    @SerializedName(value = "BLE")
    public BluetoothStyle bluetooth;

    @SerializedName(value = "Table")
    public TableStyle table;

    @SerializedName(value = "Player")
    public PlayerStyle player;

    @SerializedName(value = "TimeInput")
    public TimeInputStyle timeInput;

    @SerializedName(value = "WebHook")
    public WebHookStyle webHook;

    @SerializedName(value = "GPS")
    public GPSStyle gps;

    @SerializedName(value = "Map")
    public MapStyle map;

    @SerializedName(value = "Video")
    public VideoStyle video;

    @SerializedName(value = "Level")
    public LevelStyle level;

    @SerializedName(value = "EnhancedGraph")
    public SuperGraphStyle superGraph;

    @SerializedName(value = "DeviceTiles")
    public DeviceTilesStyle deviceTiles;

    @SerializedName(value = "MENU")
    public MenuStyle menu;

    /**
     * Reuses ValueDisplayStyle, so labeled values and value displays share one style type but read
     * separate JSON entries and can hold different objects.
     */
    @SerializedName(value = "LabeledValue")
    public ValueDisplayStyle labeledValue;

    @SerializedName(value = "TextInput")
    public TextInputStyle textInput;

    @SerializedName(value = "NumberInput")
    public NumberInputStyle numberInput;

    @SerializedName(value = "ReportingWidget")
    public ReportingWidgetStyle reportingWidget;

    /**
     * Leaves every nested style null and every number at its default until Gson or the caller
     * fills them, so callers must expect a null widget style when a theme omits a key.
     */
    public WidgetBaseStyle() {
    }

    /**
     * A shallow copy: the nested widget style objects are shared with the source, so a change
     * inside one of them shows in both instances, while the primitive and string fields are
     * independent.
     */
    public WidgetBaseStyle(WidgetBaseStyle widgetBaseStyle) {
        this.button = widgetBaseStyle.button;
        this.styledButton = widgetBaseStyle.styledButton;
        this.slider = widgetBaseStyle.slider;
        this.gauge = widgetBaseStyle.gauge;
        this.historyGraph = widgetBaseStyle.historyGraph;
        this.lcd = widgetBaseStyle.lcd;
        this.rgb = widgetBaseStyle.rgb;
        this.led = widgetBaseStyle.led;
        this.rtc = widgetBaseStyle.rtc;
        this.terminal = widgetBaseStyle.terminal;
        this.graph = widgetBaseStyle.graph;
        this.joystick = widgetBaseStyle.joystick;
        this.timer = widgetBaseStyle.timer;
        this.valueDisplay = widgetBaseStyle.valueDisplay;
        this.bridge = widgetBaseStyle.bridge;
        this.notification = widgetBaseStyle.notification;
        this.mail = widgetBaseStyle.mail;
        this.twitter = widgetBaseStyle.twitter;
        this.tabs = widgetBaseStyle.tabs;
        this.bluetooth = widgetBaseStyle.bluetooth;
        this.table = widgetBaseStyle.table;
        this.player = widgetBaseStyle.player;
        this.timeInput = widgetBaseStyle.timeInput;
        this.webHook = widgetBaseStyle.webHook;
        this.gps = widgetBaseStyle.gps;
        this.map = widgetBaseStyle.map;
        this.video = widgetBaseStyle.video;
        this.level = widgetBaseStyle.level;
        this.superGraph = widgetBaseStyle.superGraph;
        this.deviceTiles = widgetBaseStyle.deviceTiles;
        this.menu = widgetBaseStyle.menu;
        this.labeledValue = widgetBaseStyle.labeledValue;
        this.textInput = widgetBaseStyle.textInput;
        this.numberInput = widgetBaseStyle.numberInput;
        this.reportingWidget = widgetBaseStyle.reportingWidget;

        // Every primitive and string field is copied; a new field must be added here too, or
        // copies will fall back to its default.
        this.borderStrokeWidth = widgetBaseStyle.borderStrokeWidth;
        this.borderStrokeColor = widgetBaseStyle.borderStrokeColor;
        this.backgroundColor = widgetBaseStyle.backgroundColor;
        this.cornerRadius = widgetBaseStyle.cornerRadius;
        this.shadowColor = widgetBaseStyle.shadowColor;
        this.shadowAlpha = widgetBaseStyle.shadowAlpha;
        this.highlightedShadowColor = widgetBaseStyle.highlightedShadowColor;
        this.highlightColor = widgetBaseStyle.highlightColor;
        this.highlightAlpha = widgetBaseStyle.highlightAlpha;
        this.nameLabelTextStyle = widgetBaseStyle.nameLabelTextStyle;
        this.pinLabelTextStyle = widgetBaseStyle.pinLabelTextStyle;

        this.resizeFrameColor = widgetBaseStyle.resizeFrameColor;
        this.resizeFrameAlpha = widgetBaseStyle.resizeFrameAlpha;

        this.controllersColor = widgetBaseStyle.controllersColor;
        this.displaysColor = widgetBaseStyle.displaysColor;
        this.notificationsColor = widgetBaseStyle.notificationsColor;
        this.otherColor = widgetBaseStyle.otherColor;
        this.sensorsColor = widgetBaseStyle.sensorsColor;
        this.interfaceColor = widgetBaseStyle.interfaceColor;
    }

    /**
     * Setters exist only for the category colors and the background; every other field is
     * read-only once the instance is built.
     */
    public int getControllersColor() {
        return controllersColor;
    }

    public void setControllersColor(int controllersColor) {
        this.controllersColor = controllersColor;
    }

    public int getDisplaysColor() {
        return displaysColor;
    }

    public void setDisplaysColor(int displaysColor) {
        this.displaysColor = displaysColor;
    }

    public int getNotificationsColor() {
        return notificationsColor;
    }

    public void setNotificationsColor(int notificationsColor) {
        this.notificationsColor = notificationsColor;
    }

    public int getOtherColor() {
        return otherColor;
    }

    public void setOtherColor(int otherColor) {
        this.otherColor = otherColor;
    }

    public int getSensorsColor() {
        return sensorsColor;
    }

    public void setSensorsColor(int sensorsColor) {
        this.sensorsColor = sensorsColor;
    }

    public int getInterfaceColor() {
        return interfaceColor;
    }

    public void setInterfaceColor(int interfaceColor) {
        this.interfaceColor = interfaceColor;
    }

    public float getResizeFrameAlpha() {
        return resizeFrameAlpha;
    }

    public int getResizeFrameColor() {
        return resizeFrameColor;
    }

    public int getHighlightedShadowColor() {
        return highlightedShadowColor;
    }

    public int getBorderStrokeWidth() {
        return borderStrokeWidth;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    /**
     * Package-private, so only code in this package can replace the background color, and it
     * changes this instance only, not the source of an earlier copy.
     */
    void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public int getBorderStrokeColor() {
        return borderStrokeColor;
    }

    public int getCornerRadius() {
        return cornerRadius;
    }

    public String getNameLabelTextStyle() {
        return nameLabelTextStyle;
    }

    public float getShadowAlpha() {
        return shadowAlpha;
    }

    public float getHighlightAlpha() {
        return highlightAlpha;
    }

    public int getHighlightColor() {
        return highlightColor;
    }

    public int getShadowColor() {
        return shadowColor;
    }

    public String getPinLabelTextStyle() {
        return pinLabelTextStyle;
    }

    /**
     * Lists only part of the state: it leaves out highlightedShadowColor, the resize frame, the
     * category colors and every widget style except button, slider, gauge and historyGraph, so two
     * instances with equal strings can still differ.
     */
    @Override
    public String toString() {
        // Nested styles print through their own toString, and a nested style that is null prints
        // as "null".
        return "WidgetBaseStyle{" +
                "borderStrokeWidth=" + borderStrokeWidth +
                ", borderStrokeColor=" + borderStrokeColor +
                ", backgroundColor=" + backgroundColor +
                ", cornerRadius=" + cornerRadius +
                ", shadowColor=" + shadowColor +
                ", shadowAlpha=" + shadowAlpha +
                ", highlightColor=" + highlightColor +
                ", highlightAlpha=" + highlightAlpha +
                ", nameLabelTextStyle='" + nameLabelTextStyle + '\'' +
                ", pinLabelTextStyle='" + pinLabelTextStyle + '\'' +
                ", button=" + button +
                ", slider=" + slider +
                ", gauge=" + gauge +
                ", historyGraph=" + historyGraph +
                '}';
    }
}
