/*
 * Converts pin values between a pin's hardware range and the min..max configured on a widget or
 * split pin, and renders the results as text. Most public entry points go through fromHardware or
 * toHardware into the private map interpolation. mapLong is the exception: it repeats the same
 * formula in double. Several public methods share an identical body and differ only in name. For
 * split pins, hardwareMin and hardwareMax choose the source range; widgets take theirs from their
 * type's defaults. The class keeps no state and cannot be instantiated.
 */
package com.zenbefen.android.util;

import com.zenbefen.android.model.SplitPin;
import com.zenbefen.android.model.Value;
import com.zenbefen.android.model.boards.HardwareModel;
import com.zenbefen.android.model.enums.PinType;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.RangedOnePinWidget;

import java.text.DecimalFormat;

/**
 * Linear mapping between a pin's hardware range and the min..max range a widget shows, applied
 * only while the widget (or split pin) has range mapping on; otherwise values pass unchanged.
 * <p>
 * The hardware range of a widget is its type's default range on the board
 * (WidgetType.getDefaultMinValue/MaxValue), so a widget whose min..max still equals the defaults
 * maps 1:1. The hardware range of a split pin follows the pin: PWM range for PWM and virtual pins,
 * the analog read range for analog pins, 0..1 for plain digital pins, and 0..255 without a board.
 * <p>
 * "from hardware" / "to display" / "from pin" map a raw pin value into min..max; "to hardware" /
 * "to pin" map a widget value back into the pin range.
 */
public final class RangeMapping {

    /**
     * Split-pin hardware range used when no board model is given; hardwareMin and hardwareMax
     * return these before reading the pin.
     */
    private static final int NO_MODEL_MIN = 0;
    private static final int NO_MODEL_MAX = 255;

    private RangeMapping() {
    }

    // ---- core ----

    private static float map(float value, float fromMin, float fromMax, float toMin, float toMax) {
        // Linear interpolation, e.g. 128 from 0..255 into 0..100 gives 0 + 128 * 100 / 255 ≈ 50.2.
        // Reversed target ranges work too, because only the signed widths are used.
        float fromRange = fromMax - fromMin;
        // A zero-width source range would divide by zero, so every input collapses to the target
        // minimum.
        if (fromRange == 0f) {
            return toMin;
        }
        return toMin + (value - fromMin) * (toMax - toMin) / fromRange;
    }

    /**
     * PWM mode is checked before the pin type, so an analog or digital pin in PWM mode gets the
     * PWM range. Virtual and other pin types also fall through to PWM. The pin is dereferenced
     * without a null check, so callers test it first.
     */
    private static int hardwareMin(HardwareModel model, SplitPin pin) {
        if (model == null) {
            return NO_MODEL_MIN;
        }
        if (!pin.isPwmMode() && pin.getPinType() == PinType.ANALOG) {
            return model.getArMin();
        }
        if (!pin.isPwmMode() && pin.getPinType() == PinType.DIGITAL) {
            return 0;
        }
        return model.getPwmMin();
    }

    /**
     * Mirrors hardwareMin branch for branch, so a pin's min and max always come from the same
     * range. For example, a non-PWM digital pin gets 0..1.
     */
    private static int hardwareMax(HardwareModel model, SplitPin pin) {
        if (model == null) {
            return NO_MODEL_MAX;
        }
        if (!pin.isPwmMode() && pin.getPinType() == PinType.ANALOG) {
            return model.getArMax();
        }
        if (!pin.isPwmMode() && pin.getPinType() == PinType.DIGITAL) {
            return 1;
        }
        return model.getPwmMax();
    }

    /**
     * With mapping off or no pin, the raw value is returned untouched. Otherwise it maps from the
     * pin's hardware range into its min..max.
     */
    private static float fromHardware(HardwareModel model, SplitPin pin, float value) {
        if (pin == null || !pin.isRangeMappingOn()) {
            return value;
        }
        return map(value, hardwareMin(model, pin), hardwareMax(model, pin), pin.getMin(), pin.getMax());
    }

    /**
     * The source range is the widget type's default for this board. A widget whose min..max equals
     * those defaults therefore maps each value to itself.
     */
    private static float fromHardware(HardwareModel model, RangedOnePinWidget widget, float value) {
        if (widget == null || !widget.isRangeMappingOn()) {
            return value;
        }
        WidgetType type = widget.getType();
        return map(value, type.getDefaultMinValue(model), type.getDefaultMaxValue(model),
                widget.getMin(), widget.getMax());
    }

    /**
     * Inverse of the widget fromHardware: a value in the widget's min..max goes back into the
     * type's default range. A widget with min equal to max maps everything to the default minimum.
     */
    private static float toHardware(HardwareModel model, RangedOnePinWidget widget, float value) {
        if (widget == null || !widget.isRangeMappingOn()) {
            return value;
        }
        WidgetType type = widget.getType();
        return map(value, widget.getMin(), widget.getMax(),
                type.getDefaultMinValue(model), type.getDefaultMaxValue(model));
    }

    // ---- split pins ----

    public static long mapLong(HardwareModel model, SplitPin pin, long value) {
        // Same formula as map, but run in double so long input is not squeezed through float
        // first. For example, analog 0..1023 into 0..100: 512 gives 512 * 100 / 1023 ≈ 50.05,
        // which rounds to 50.
        if (pin == null || !pin.isRangeMappingOn()) {
            return value;
        }
        double fromMin = hardwareMin(model, pin);
        double fromRange = hardwareMax(model, pin) - fromMin;
        // A zero-width hardware range returns the pin minimum, rounded, matching what map does.
        if (fromRange == 0d) {
            return Math.round((double) pin.getMin());
        }
        return Math.round(pin.getMin() + (value - fromMin) * ((double) pin.getMax() - pin.getMin()) / fromRange);
    }

    public static float mapFloat(HardwareModel model, SplitPin pin, float value) {
        return fromHardware(model, pin, value);
    }

    public static int mapValue(HardwareModel model, SplitPin pin, int value) {
        // Math.round on a float returns an int, so the mapped value is rounded half up, e.g. 2.5
        // becomes 3.
        return Math.round(fromHardware(model, pin, value));
    }

    public static float mapValue(HardwareModel model, SplitPin pin, float value) {
        return fromHardware(model, pin, value);
    }

    /**
     * Same body as the int mapValue above.
     */
    public static int mapFromHardware(HardwareModel model, SplitPin pin, int value) {
        return Math.round(fromHardware(model, pin, value));
    }

    /**
     * Text of the value after mapping. Numbers use the given format, or their plain form when it
     * is null; texts are returned as they are.
     */
    public static String formatValue(HardwareModel model, SplitPin pin, Value value, DecimalFormat format) {
        // The value must not be null. A long stays integer text because mapLong rounds; a float
        // keeps its fraction.
        if (value.isLong()) {
            return formatLong(mapLong(model, pin, value.getLong()), format);
        }
        if (value.isFloat()) {
            return formatFloat(mapFloat(model, pin, value.getFloat()), format);
        }
        return value.getString();
    }

    // ---- widgets ----

    public static long mapValue(HardwareModel model, RangedOnePinWidget widget, long value) {
        // Unmapped longs come back exact. Mapped ones go through the float interpolation and are
        // then rounded.
        if (widget == null || !widget.isRangeMappingOn()) {
            return value;
        }
        return Math.round((double) fromHardware(model, widget, value));
    }

    public static float mapValue(HardwareModel model, RangedOnePinWidget widget, float value) {
        return fromHardware(model, widget, value);
    }

    public static float mapRangeValue(HardwareModel model, RangedOnePinWidget widget, float value) {
        return fromHardware(model, widget, value);
    }

    public static float mapToDisplay(HardwareModel model, RangedOnePinWidget widget, float value) {
        return fromHardware(model, widget, value);
    }

    public static int mapFromPin(HardwareModel model, RangedOnePinWidget widget, int value) {
        return Math.round(fromHardware(model, widget, value));
    }

    public static float mapValueFromHardware(HardwareModel model, RangedOnePinWidget widget, float value) {
        return fromHardware(model, widget, value);
    }

    public static float mapToPin(HardwareModel model, RangedOnePinWidget widget, float value) {
        return toHardware(model, widget, value);
    }

    public static float mapValueToHardware(HardwareModel model, RangedOnePinWidget widget, float value) {
        return toHardware(model, widget, value);
    }

    public static String formatValue(HardwareModel model, RangedOnePinWidget widget, Value value, DecimalFormat format) {
        // The widget must not be null here, because isRangeMappingOn is called on it directly.
        if (value.isLong()) {
            if (widget.isRangeMappingOn()) {
                // a mapped integer can land between two integers
                return formatFloat(mapValue(model, widget, (float) value.getLong()), format);
            }
            // Without mapping, the long is printed as an integer, never with a fraction.
            return formatLong(value.getLong(), format);
        }
        if (value.isFloat()) {
            return formatFloat(mapValue(model, widget, value.getFloat()), format);
        }
        return value.getString();
    }

    // ---- text ----

    private static String formatLong(long value, DecimalFormat format) {
        // A null format gives the plain decimal form of the long.
        return format == null ? String.valueOf(value) : format.format(value);
    }

    private static String formatFloat(float value, DecimalFormat format) {
        if (format != null) {
            return format.format(value);
        }
        // Without a format, values that FormatUtils counts as whole print through a long cast, so
        // 3.0f gives "3" rather than "3.0".
        if (FormatUtils.isWholeNumber(value)) {
            return String.valueOf((long) value);
        }
        return String.valueOf(value);
    }

}
