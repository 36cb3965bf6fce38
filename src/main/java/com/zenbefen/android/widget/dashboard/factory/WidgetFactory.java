/*
 * Turns a WidgetType into a new BaseWidget for the dashboard. createWidget swaps a type that
 * reports itself unsupported for NOT_SUPPORTED unless disableSupportCheck has been called, then
 * asks the registered WidgetProviders in the order they were added, and falls back to
 * createDefault's built-in switch when none supports the type or the chosen provider returns null.
 * The switch maps each listed type to its own widget class and every other type, NOT_SUPPORTED
 * included, to UnsupportedWidget, so createWidget never returns null.
 */
package com.zenbefen.android.widget.dashboard.factory;

import android.content.Context;

import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.widget.dashboard.factory.widgets.UnsupportedWidget;
import com.zenbefen.android.widget.dashboard.controls.ButtonWidget;
import com.zenbefen.android.widget.dashboard.controls.JoystickControl;
import com.zenbefen.android.widget.dashboard.controls.OneAxisJoystickWidget;
import com.zenbefen.android.widget.dashboard.controls.RgbControl;
import com.zenbefen.android.widget.dashboard.controls.SliderControl;
import com.zenbefen.android.widget.dashboard.controls.StepWidget;
import com.zenbefen.android.widget.dashboard.controls.StyledButtonWidget;
import com.zenbefen.android.widget.dashboard.controls.TimerWidget;
import com.zenbefen.android.widget.dashboard.controls.VerticalSliderControl;
import com.zenbefen.android.widget.dashboard.controls.VerticalStepControl;
import com.zenbefen.android.widget.dashboard.devicecontrols.DeviceSelectorWidget;
import com.zenbefen.android.widget.dashboard.devicecontrols.DeviceTilesWidget;
import com.zenbefen.android.widget.dashboard.control.video.GaugeWidget;
import com.zenbefen.android.widget.dashboard.control.video.LabeledValueWidget;
import com.zenbefen.android.widget.dashboard.control.video.LcdWidget;
import com.zenbefen.android.widget.dashboard.control.video.LedWidget;
import com.zenbefen.android.widget.dashboard.control.video.LevelWidget;
import com.zenbefen.android.widget.dashboard.control.video.SuperGraphControl;
import com.zenbefen.android.widget.dashboard.control.video.TerminalWidget;
import com.zenbefen.android.widget.dashboard.control.video.ValueDisplayWidget;
import com.zenbefen.android.widget.dashboard.control.video.VerticalLevelWidget;
import com.zenbefen.android.widget.dashboard.control.video.VideoControl;
import com.zenbefen.android.widget.dashboard.factory.general.BluetoothSerialWidget;
import com.zenbefen.android.widget.dashboard.factory.general.BluetoothWidget;
import com.zenbefen.android.widget.dashboard.factory.general.BridgeWidget;
import com.zenbefen.android.widget.dashboard.factory.general.EventorWidget;
import com.zenbefen.android.widget.dashboard.factory.general.ImageWidget;
import com.zenbefen.android.widget.dashboard.factory.general.LinkButtonWidget;
import com.zenbefen.android.widget.dashboard.factory.general.PlayerWidget;
import com.zenbefen.android.widget.dashboard.factory.general.ReportsWidget;
import com.zenbefen.android.widget.dashboard.factory.general.RtcWidget;
import com.zenbefen.android.widget.dashboard.factory.general.WebhookWidget;
import com.zenbefen.android.widget.dashboard.controls2.MapWidget;
import com.zenbefen.android.widget.dashboard.controls2.MenuWidget;
import com.zenbefen.android.widget.dashboard.controls2.NumberInputController;
import com.zenbefen.android.widget.dashboard.controls2.SegmentedControlController;
import com.zenbefen.android.widget.dashboard.controls2.TableController;
import com.zenbefen.android.widget.dashboard.controls2.TabsViewAdapter;
import com.zenbefen.android.widget.dashboard.controls2.TextInputViewAdapter;
import com.zenbefen.android.widget.dashboard.controls2.TimeInputViewAdapter;
import com.zenbefen.android.widget.dashboard.factory.notifications.EmailWidget;
import com.zenbefen.android.widget.dashboard.factory.notifications.NotificationWidget;
import com.zenbefen.android.widget.dashboard.factory.notifications.TwitterWidget;
import com.zenbefen.android.widget.dashboard.factory.sensors.AccelerometerWidget;
import com.zenbefen.android.widget.dashboard.factory.sensors.BarometerWidget;
import com.zenbefen.android.widget.dashboard.factory.sensors.GpsStreamWidget;
import com.zenbefen.android.widget.dashboard.factory.sensors.GpsTriggerWidget;
import com.zenbefen.android.widget.dashboard.factory.sensors.GravityWidget;
import com.zenbefen.android.widget.dashboard.factory.sensors.HumidityWidget;
import com.zenbefen.android.widget.dashboard.factory.sensors.LightWidget;
import com.zenbefen.android.widget.dashboard.factory.sensors.ProximityWidget;
import com.zenbefen.android.widget.dashboard.factory.sensors.TemperatureWidget;

import java.util.ArrayList;

/**
 * Creates dashboard widgets by type, asking registered providers first.
 */

public class WidgetFactory {

    /**
     * Registered providers, searched front to back so the earliest one that supports a type wins;
     * nothing removes entries.
     */
    private ArrayList<WidgetProvider> disableSupportCheck = new ArrayList<>();
    /**
     * While true, types that report themselves unsupported are swapped for NOT_SUPPORTED.
     * disableSupportCheck() clears it, and nothing shown sets it back.
     */
    private boolean enabled = true;

    /**
     * Affects only later createWidget calls: from then on an unsupported type goes to the
     * providers and createDefault under its own type.
     */
    public void disableSupportCheck() {
        this.enabled = false;
    }

    /**
     * Both branches run the same provider-then-default steps and differ only in the type used. For
     * a type whose isSupported is false, with the check on the result is a provider's
     * NOT_SUPPORTED widget or else an UnsupportedWidget; with the check off it is a provider's
     * widget for that type or createDefault's.
     */
    public BaseWidget createWidget(Context context, WidgetType type) {
        BaseWidget baseWidget = null;

        if (enabled && !type.isSupported()) {
            // A provider may claim NOT_SUPPORTED to supply its own placeholder.
            if (canCreate(WidgetType.NOT_SUPPORTED)) {
                baseWidget = createFromProvider(context, WidgetType.NOT_SUPPORTED);
            }
            // Covers both the case of no supporting provider and a provider whose create returned
            // null.
            if (baseWidget == null) {
                baseWidget = createDefault(WidgetType.NOT_SUPPORTED);
            }

            return baseWidget;
        }

        if (canCreate(type)) {
            baseWidget = createFromProvider(context, type);
        }
        if (baseWidget == null) {
            baseWidget = createDefault(type);
        }

        return baseWidget;
    }

    /**
     * Extension point for widget creation; this class calls create only for a type that supports
     * has just accepted, and a null result hands the type to createDefault.
     */
    public interface WidgetProvider {
        BaseWidget create(Context context, WidgetType widgetTypes);

        boolean supports(WidgetType type);
    }

    public void addProvider(WidgetProvider widgetProvider) {
        disableSupportCheck.add(widgetProvider);
    }

    /**
     * Walks the same list as createFromProvider, so supports may be asked twice per provider in
     * one createWidget call.
     */
    private boolean canCreate(WidgetType widgetType) {
        for (WidgetProvider provider : disableSupportCheck) {
            if (provider.supports(widgetType)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Stops at the first supporting provider even if its create returns null; later providers are
     * not tried.
     */
    private BaseWidget createFromProvider(Context context, WidgetType widgetType) {
        for (WidgetProvider provider : disableSupportCheck) {
            if (provider.supports(widgetType)) {
                return provider.create(context, widgetType);
            }
        }
        return null;
    }

    /**
     * Builds a new instance on every call; each listed type gets its own class.
     */
    private BaseWidget createDefault(WidgetType widgetType) {
        switch (widgetType) {
            case BRIDGE:
                return new BridgeWidget();
            case BUTTON:
                return new ButtonWidget();
            case STYLED_BUTTON:
                return new StyledButtonWidget();
            case GAUGE:
                return new GaugeWidget();
            case LCD:
                return new LcdWidget();
            case LED:
                return new LedWidget();
            case RTC:
                return new RtcWidget();
            case EMAIL:
                return new EmailWidget();
            case NOTIFICATION:
                return new NotificationWidget();
            case ONE_AXIS_JOYSTICK:
                return new OneAxisJoystickWidget();
            case RGB:
                return new RgbControl();
            case SLIDER:
                return new SliderControl();
            case VERTICAL_SLIDER:
                return new VerticalSliderControl();
            case TERMINAL:
                return new TerminalWidget();
            case TIMER:
                return new TimerWidget();
            case TWITTER:
                return new TwitterWidget();
            case TWO_AXIS_JOYSTICK:
                return new JoystickControl();
            case DIGIT4_DISPLAY:
                return new ValueDisplayWidget();
            case LABELED_VALUE_DISPLAY:
                return new LabeledValueWidget();
            case MENU:
                return new MenuWidget();
            case TABS:
                return new TabsViewAdapter();
            case BLUETOOTH:
                return new BluetoothWidget();
            case BLUETOOTH_SERIAL:
                return new BluetoothSerialWidget();
            case EVENTOR:
                return new EventorWidget();
            case TABLE:
                return new TableController();
            case PLAYER:
                return new PlayerWidget();
            case TIME_INPUT:
                return new TimeInputViewAdapter();
            case IMAGE:
                return new ImageWidget();
            case WEBHOOK:
                return new WebhookWidget();
            case GPS_STREAMING:
                return new GpsStreamWidget();
            case GPS_TRIGGER:
                return new GpsTriggerWidget();
            case LIGHT:
                return new LightWidget();
            case TEMPERATURE:
                return new TemperatureWidget();
            case PROXIMITY:
                return new ProximityWidget();
            case ACCELEROMETER:
                return new AccelerometerWidget();
            case GRAVITY:
                return new GravityWidget();
            case BAROMETER:
                return new BarometerWidget();
            case HUMIDITY:
                return new HumidityWidget();
            case VIDEO:
                return new VideoControl();
            case MAP:
                return new MapWidget();
            case DEVICE_SELECTOR:
                return new DeviceSelectorWidget();
            case LEVEL_DISPLAY:
                return new LevelWidget();
            case VERTICAL_LEVEL_DISPLAY:
                return new VerticalLevelWidget();
            case STEP:
                return new StepWidget();
            case VERTICAL_STEP:
                return new VerticalStepControl();
            case TEXT_INPUT:
                return new TextInputViewAdapter();
            case NUMBER_INPUT:
                return new NumberInputController();
            case ENHANCED_GRAPH:
                return new SuperGraphControl();
            case DEVICE_TILES:
                return new DeviceTilesWidget();
            case SEGMENTED_CONTROL:
                return new SegmentedControlController();
            case REPORT:
                return new ReportsWidget();
            case LINK_BUTTON:
                return new LinkButtonWidget();
            default:
                // Catch-all for any type without a case above, including NOT_SUPPORTED.
                return new UnsupportedWidget();
        }
    }

}
