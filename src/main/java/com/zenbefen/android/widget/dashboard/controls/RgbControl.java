/*
 * Binds an RGB colour-picker widget to up to three pins and keeps the picker, its header and the
 * widget model in step in both directions. onBind finds the header and RGBView and installs an
 * RgbListener that shares one RgbValueMapper with the control. onWidgetUpdate turns incoming pin
 * values into a colour, and the listener turns the user's picks back into pin value strings and
 * WriteValueAction writes. Those writes go to the dashboard listener handed over in
 * setChangeListener. onUnbind releases the listener's references and nulls the views, so the theme
 * and enable calls expect a bound view.
 */
package com.zenbefen.android.widget.dashboard.controls;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.zenbefen.android.AppResources;
import com.zenbefen.android.model.Pin;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.SplitPin;
import com.zenbefen.android.model.boards.HardwareModel;
import com.zenbefen.android.model.boards.HardwareModelsManager;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.protocol.HardwareMessage;
import com.zenbefen.android.model.protocol.action.widget.WriteValueAction;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.controllers.RGB;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.styles.widgets.RGBStyle;
import com.zenbefen.android.util.DimensionUtils;
import com.zenbefen.android.util.FormatUtils;
import com.zenbefen.android.util.NumberParser;
import com.zenbefen.android.util.RangeMapping;
import com.zenbefen.android.widget.dashboard.factory.BaseWidget;
import com.zenbefen.android.widget.dashboard.factory.WidgetActionListener;
import com.zenbefen.android.widget.dashboard.interpolation.PinValueMap;
import com.zenbefen.android.widget.dashboard.interpolation.PinValueMapList;
import com.zenbefen.android.widget.dashboard.views.rgb.RGBView;
import com.zenbefen.android.widget.dashboard.views.rgb.RGBWidgetHeader;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class RgbControl extends BaseWidget {

    /**
     * Static and shared by every instance: it formats the header numbers and the pin value strings
     * the listener stores before sending.
     */
    private static final DecimalFormat format = FormatUtils.createIntegerFormat();

    private RGBView colorView;
    private RGBWidgetHeader header;
    /**
     * The same instance goes to the listener, so both read the channel ranges that setupPins fills
     * on each update.
     */
    private RgbValueMapper valueMapper;

    public RgbControl() {
        super(AppResources.LayoutRes.control_rgb, WidgetType.RGB.getEmptyTitleResId());
    }

    @Override
    protected void onBind(Context context, View view, Project project, Widget widget) {
        header = view.findViewById(AppResources.IdRes.rgb_header);
        colorView = view.findViewById(AppResources.IdRes.select_color);
        valueMapper = new RgbValueMapper();
        // The listener captures the project, widget, header and mapper at bind time; its dashboard
        // listener arrives later through setChangeListener.
        colorView.setOnColorChangedListener(new RgbListener(project, (RGB) widget, header, valueMapper));
    }

    @Override
    public void setEnabledRecursive(View view, Project project, Widget widget, boolean enable) {
        super.setEnabledRecursive(view, project, widget, enable);

        colorView.setEnabled(enable);
        colorView.setClickable(enable);
    }

    @Override
    public void setChangeListener(View view, WidgetActionListener widgetActionListener) {
        super.setChangeListener(view, widgetActionListener);

        // colorView is null before onBind and after onUnbind, so the hand-off is skipped then.
        if (colorView != null) {
            if (colorView.getOnColorChangedListener() instanceof RgbListener) {
                ((RgbListener) colorView.getOnColorChangedListener()).setDashboardListener(widgetActionListener);
            }
        }
    }

    @Override
    public void onWidgetUpdate(View root, Project project, Widget widget) {
        RGB rgb = (RGB) widget;

        setTitle(rgb.getLabel());

        int color = rgb.getColor();

        // Refills the three channel ranges from the current pins, so updateHeader below converts
        // with up-to-date bounds.
        valueMapper.setupPins(project, rgb);

        //all three values may arrive in the first pin, separated by \0
        String redString = rgb.getValue(0);
        String greenString = rgb.getValue(1);
        String blueString = rgb.getValue(2);

        // If any of the three values is missing, the colour stays as the widget last stored it.
        if (redString != null && blueString != null && greenString != null) {
            int red;
            int green;
            int blue;
            boolean invalid = false;
            // Combined form: a first value of "10\020\030" splits into 10, 20 and 30, and the
            // other two values are ignored.
            if (redString.contains("\0")) {
                String[] rgbArray = HardwareMessage.split(redString);
                // Any other part count keeps the fixed fallback colour and skips all channel
                // mapping below.
                if (rgbArray.length == 3) {
                    red = NumberParser.parseInt(rgbArray[0], 0);
                    green = NumberParser.parseInt(rgbArray[1], 0);
                    blue = NumberParser.parseInt(rgbArray[2], 0);
                } else {
                    //invalid
                    invalid = true;
                    color = -14367602;
                    red = 0;
                    green = 0;
                    blue = 0;
                }
            } else {
                // Each value is parsed on its own, with 0 used when parsing fails.
                red = NumberParser.parseInt(redString, 0);
                green = NumberParser.parseInt(greenString, 0);
                blue = NumberParser.parseInt(blueString, 0);
            }

            if (invalid) {
                //NOP
            } else {
                // Each channel is first passed through range mapping if that channel has it on,
                // and then scaled by toPinValue.
                HardwareModel hardwareModel = HardwareModelsManager.getInstance().getModelByWidget(project, rgb);
                if (rgb.isRangeMappingOn(0)) {
                    red = RangeMapping.mapFromHardware(hardwareModel, rgb.getPin(0), red);
                }
                if (rgb.isRangeMappingOn(1)) {
                    green = RangeMapping.mapFromHardware(hardwareModel, rgb.getPin(1), green);
                }
                if (rgb.isRangeMappingOn(2)) {
                    blue = RangeMapping.mapFromHardware(hardwareModel, rgb.getPin(2), blue);
                }

                // Scales from the pin's min..max to 0..255 and truncates: with min 0 and max 1023,
                // 512 gives 512 × 255 / 1023 ≈ 127.6, so 127; equal bounds give 0.
                red = (int) valueMapper.toPinValue(red, rgb.getPin(0));
                green = (int) valueMapper.toPinValue(green, rgb.getPin(1));
                blue = (int) valueMapper.toPinValue(blue, rgb.getPin(2));

                color = Color.rgb(red, green, blue);
            }
        }

        // Stored on the model so the listener and later updates start from the colour that is
        // shown.
        rgb.setColor(color);
        colorView.setColor(color);
        updateHeader(project, rgb, color, header, valueMapper);

        // Tags record the widget id and split mode on the root view for code that only holds the
        // view.
        root.setTag(AppResources.IdRes.tag_control_id, widget.getId());
        root.setTag(AppResources.IdRes.tag_rgb_split, rgb.isSplit());
    }

    @Override
    protected void onUnbind(View view) {
        // Dropping the references makes later callbacks from the view no-ops, because both
        // callbacks check rgb and project for null.
        if (colorView.getOnColorChangedListener() instanceof RgbListener) {
            ((RgbListener) colorView.getOnColorChangedListener()).release();
        }

        colorView = null;
        header = null;
        valueMapper = null;
    }

    @Override
    protected void onApplyTheme(Context context, View view, ThemeManager themeManager, AppTheme appTheme, Widget widget) {
        RGBStyle rgbStyle = appTheme.widget.rgb;

        header.onThemeChanged(appTheme);

        // The style gives the handle stroke width in dp, which is converted to pixels for the
        // view.
        colorView.setStrokeWidth(DimensionUtils.dpToPx(rgbStyle.getHandleStrokeWidth(), colorView.getContext()));
        colorView.setStrokeColor(appTheme.parseColor(rgbStyle.getHandleStrokeColor()));
    }

    private static String formatPinLabel(String pinName, String value) {
        return String.format("%s : %s", pinName, value);
    }

    /**
     * Converts each 0..255 channel of the colour into its pin's range through the mapper, then
     * fills the header. Split mode labels each channel and can add its pin name. Single mode shows
     * one pin name as the title and formats all three channels against that pin.
     */
    private static void updateHeader(Project project, RGB rgb, int color,
                                     RGBWidgetHeader header,
                                     RgbValueMapper valueMapper) {
        float red = valueMapper.redToFloat(Color.red(color));
        float green = valueMapper.greenToFloat(Color.green(color));
        float blue = valueMapper.blueToFloat(Color.blue(color));

        if (rgb.isSplit()) {
            header.setShowTitle(false);

            // Pin names are shown only while the project is not active.
            boolean showName = !project.isActive();
            HardwareModel hardwareModel = HardwareModelsManager.getInstance().getModelByWidget(project, rgb);

            // A channel gets a "name : value" label only when a model exists, its pin is set and
            // it resolves; otherwise the bare number is shown.
            if (hardwareModel != null && rgb.isPinNotEmpty(0) && showName) {
                Pin redPin = hardwareModel.getPin(rgb, 0);
                if (redPin != null) {
                    header.setRed(formatPinLabel(redPin.getName(), format.format(red)));
                } else {
                    header.setRed(format.format(red));
                }
            } else {
                header.setRed(format.format(red));
            }

            if (hardwareModel != null && rgb.isPinNotEmpty(1) && showName) {
                Pin greenPin = hardwareModel.getPin(rgb, 1);
                if (greenPin != null) {
                    header.setGreen(formatPinLabel(greenPin.getName(), format.format(green)));
                } else {
                    header.setGreen(format.format(green));
                }
            } else {
                header.setGreen(format.format(green));
            }

            if (hardwareModel != null && rgb.isPinNotEmpty(2) && showName) {
                Pin bluePin = hardwareModel.getPin(rgb, 2);
                if (bluePin != null) {
                    header.setBlue(formatPinLabel(bluePin.getName(), format.format(blue)));
                } else {
                    header.setBlue(format.format(blue));
                }
            } else {
                header.setBlue(format.format(blue));
            }
        } else {
            header.setShowTitle(true);

            HardwareModel hardwareModel = HardwareModelsManager.getInstance().getModelByWidget(project, rgb);
            // With no hardware model the pin stays null, so the title is blank and the values are
            // formatted without a pin.
            Pin pin = hardwareModel == null ? null : hardwareModel.getPin(rgb, 0);
            if (pin != null && !project.isActive()) {
                header.setTitle(pin.getName());
            } else {
                header.setTitle("");
            }

            header.setRed(FormatUtils.formatPinFloat(pin, red));
            header.setGreen(FormatUtils.formatPinFloat(pin, green));
            header.setBlue(FormatUtils.formatPinFloat(pin, blue));
        }
    }

    /**
     * Three-slot PinValueMapList, one slot per channel, each converting a 0..255 channel value
     * linearly into its pin's target range.
     */
    private static class RgbValueMapper extends PinValueMapList {

        private final PinValueMap.ValueConverter linearMapper = new PinValueMap.ValueConverter() {
            @Override
            public float convert(int sourceValue, float targetMin, float targetMax) {
                // Linear map from 0..255 onto the target range: 128 with a target of 0..1023 gives
                // 128 × 1023 / 255 ≈ 513.5.
                return (sourceValue * (targetMax - targetMin) / 255f) + targetMin;
            }
        };

        RgbValueMapper() {
            super(3);

            setConverter(0, linearMapper);
            setConverter(1, linearMapper);
            setConverter(2, linearMapper);
        }

        float toPinValue(int sourceValue, SplitPin pin) {
            if (pin.getMax() == pin.getMin()) {
                //equal bounds would divide by zero
                return 0;
            } else {
                // Inverse direction: a value in the pin's min..max becomes a 0..255 channel value.
                return 0 + (sourceValue - pin.getMin()) * 255f / (pin.getMax() - pin.getMin());
            }
        }

        /**
         * Each slot is refilled with the widget's target id, its pin, and bounds 0 and 255.
         */
        public void setupPins(Project project, RGB rgb) {
            int deviceId = rgb.getTargetId();
            fill(project, 0, deviceId, rgb.getPin(0), 0, 255);
            fill(project, 1, deviceId, rgb.getPin(1), 0, 255);
            fill(project, 2, deviceId, rgb.getPin(2), 0, 255);
        }

        /**
         * getValue is used when range mapping is off; the Mapped variants below call
         * getConvertedValue for pins with range mapping on.
         */
        float redToFloat(int red) {
            return getValue(0, red);
        }

        float greenToFloat(int green) {
            return getValue(1, green);
        }

        float blueToFloat(int blue) {
            return getValue(2, blue);
        }

        float redMapped(int val) {
            return getConvertedValue(0, val);
        }

        float greenMapped(int val) {
            return getConvertedValue(1, val);
        }

        float blueMapped(int val) {
            return getConvertedValue(2, val);
        }
    }

    /**
     * Receives colour callbacks from the RGBView. It updates the model and header, and on an
     * immediate change writes the three channel values and sends them as server actions.
     */
    private static class RgbListener implements RGBView.OnColorChangedListener {

        /**
         * Starts at the same fixed colour the update path uses as its fallback, so a first
         * non-immediate callback with that colour leaves the header untouched.
         */
        private int lastColor = -14367602;
        private Project project;
        private RGB rgb;
        private RGBWidgetHeader header;
        private RgbValueMapper valueMapper;

        /**
         * Null until setChangeListener runs; while null, values are still stored on the model but
         * nothing is sent.
         */
        private WidgetActionListener dashboardListener;

        RgbListener(Project project, RGB rgb,
                    RGBWidgetHeader header,
                    RgbValueMapper valueMapper) {
            this.rgb = rgb;
            this.project = project;
            this.header = header;
            this.valueMapper = valueMapper;
        }

        void setDashboardListener(WidgetActionListener dashboardListener) {
            this.dashboardListener = dashboardListener;
        }

        /**
         * Only the model references are cleared; the mapper and dashboard listener stay until the
         * listener is replaced.
         */
        void release() {
            this.rgb = null;
            this.project = null;
            this.header = null;
        }

        @Override
        public void onColorChanged(RGBView view, int color) {
            // Ignored after release, or if bound without a project.
            if (rgb != null && project != null) {
                // Which callback sends depends on isSendOnReleaseOn. With it off, onColorChanged
                // sends while the finger moves; with it on, onColorSelected sends on release. Only
                // writes from onColorSelected are marked immediate.
                applyColor(color, !rgb.isSendOnReleaseOn(), false);
            }
        }

        @Override
        public void onColorSelected(RGBView view, int color) {
            if (rgb != null && project != null) {
                applyColor(color, rgb.isSendOnReleaseOn(), true);
            }
        }

        private void applyColor(int color, boolean immediate, boolean isLocalEvent) {
            rgb.setColor(color);

            // A repeated colour is skipped unless the change is immediate, so a release on the
            // last dragged colour still sends.
            if (lastColor != color || immediate) {
                updateHeader(project, rgb, color, header, valueMapper);

                if (immediate) {
                    int red = Color.red(color);
                    // Each channel goes through the mapped or the plain conversion, depending on
                    // that pin's range mapping, and is stored as an integer-formatted string.
                    float red2 = rgb.getPin(0).isRangeMappingOn() ? valueMapper.redMapped(red) : valueMapper.redToFloat(red);
                    String value = format.format(red2);
                    rgb.setValue(0, value);

                    int green = Color.green(color);
                    float green2 = rgb.getPin(1).isRangeMappingOn() ? valueMapper.greenMapped(green) : valueMapper.greenToFloat(green);
                    value = format.format(green2);
                    rgb.setValue(1, value);

                    int blue = Color.blue(color);
                    float blue2 = rgb.getPin(2).isRangeMappingOn() ? valueMapper.blueMapped(blue) : valueMapper.blueToFloat(blue);
                    value = format.format(blue2);
                    rgb.setValue(2, value);

                    ArrayList<ServerAction> actions = new ArrayList<>();

                    // Split mode sends one write per channel whose pin index is not negative;
                    // single mode sends one write for the whole widget, and only when the first
                    // pin is set.
                    if (rgb.isSplit()) {
                        if (rgb.getPinIndex(0) >= 0) {
                            WriteValueAction writeAction = WriteValueAction.obtain(rgb, 0, project.getId());
                            // Writes are marked immediate only for the release callback, as the
                            // onColorChanged comment says.
                            writeAction.setImmediate(isLocalEvent);
                            actions.add(writeAction);
                        }
                        if (rgb.getPinIndex(1) >= 0) {
                            WriteValueAction writeAction = WriteValueAction.obtain(rgb, 1, project.getId());
                            writeAction.setImmediate(isLocalEvent);
                            actions.add(writeAction);
                        }
                        if (rgb.getPinIndex(2) >= 0) {
                            WriteValueAction writeAction = WriteValueAction.obtain(rgb, 2, project.getId());
                            writeAction.setImmediate(isLocalEvent);
                            actions.add(writeAction);
                        }

                        if (!actions.isEmpty() && dashboardListener != null) {
                            for (ServerAction action : actions) {
                                dashboardListener.onServerAction(action);
                            }
                        }
                    } else {
                        //Single mode write
                        if (rgb.isPinNotEmpty(0)) {
                            WriteValueAction action = WriteValueAction.obtain(rgb, project.getId());
                            action.setImmediate(isLocalEvent);
                            if (dashboardListener != null) {
                                dashboardListener.onServerAction(action);
                            }
                        }
                    }
                }

                // Updated only when the branch above ran, which is the case for every colour that
                // differs from the last one.
                lastColor = color;
            }
        }
    }

}
