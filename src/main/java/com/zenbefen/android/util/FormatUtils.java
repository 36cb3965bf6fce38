/*
 * Builds number formats that print the same way whatever the device locale is (English symbols,
 * '.' as decimal point, no grouping, half-up rounding). It uses them, with a few string helpers,
 * to turn pin values, clock times and time-zone offsets into display text. Pin values are cut to
 * whole numbers unless the pin is VIRTUAL, and the named variants put the name first as "name:
 * value". Time text switches between 24-hour and AM/PM forms, and an unset time shows as a dashed
 * placeholder.
 */
package com.zenbefen.android.util;

import com.zenbefen.android.model.Pin;
import com.zenbefen.android.model.additional.Time;
import com.zenbefen.android.model.enums.PinType;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

@SuppressWarnings("WeakerAccess")
public final class FormatUtils {

    /**
     * The int cast drops the fraction, so 3.0f equals 3 and gives true, while 3.5f becomes 3 and
     * gives false; NaN casts to 0 and never compares equal.
     */
    public static boolean isWholeNumber(float f) {
        return Float.compare(f, (int) f) == 0;
    }

    public static DecimalFormat createDecimalFormat() {
        return createFormat("#.##");
    }

    public static DecimalFormat createIntegerFormat() {
        DecimalFormat integerFormat = createFormat("#");
        integerFormat.setMaximumFractionDigits(0);
        return integerFormat;
    }

    public static DecimalFormat createFormat(String pattern) {
        // Fixed symbols and no grouping make 12345.5 print as "12345.5" under "#.##" on any device
        // locale; HALF_UP rounds 2.5 to "3" and -2.5 to "-3" in the integer format.
        DecimalFormatSymbols symbols = createSymbols();
        DecimalFormat decimalFormat = new DecimalFormat(pattern, symbols);
        decimalFormat.setGroupingUsed(false);
        decimalFormat.setRoundingMode(RoundingMode.HALF_UP);
        return decimalFormat;
    }

    public static DecimalFormat createDefaultFormat() {
        DecimalFormat f = new DecimalFormat();
        f.setDecimalFormatSymbols(createSymbols());
        f.setGroupingUsed(false);
        f.setRoundingMode(RoundingMode.HALF_UP);
        return f;
    }

    private static DecimalFormatSymbols createSymbols() {
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.ENGLISH);
        symbols.setDecimalSeparator('.');
        symbols.setMinusSign('-');

        return symbols;
    }

    public static void setFractionDigits(DecimalFormat decimalFormat, int decimals) {
        // -1 means a variable count of zero to five fraction digits. A value from 0 to 5 fixes
        // both limits, so 2 prints 1.5 as "1.50". Any other value leaves the format as it was.
        if (decimals == -1) {
            decimalFormat.setMinimumFractionDigits(0);
            decimalFormat.setMaximumFractionDigits(5);
        } else if (decimals >= 0 && decimals <= 5) {
            decimalFormat.setMinimumFractionDigits(decimals);
            decimalFormat.setMaximumFractionDigits(decimals);
        }
    }

    /**
     * The fraction width is the distance from the first '.' to the next '/' after it, minus one:
     * for "0.00/" the dot is at 1 and the slash at 4, giving 2 fixed digits, and "0./" gives the
     * integer format. With no dot, or no slash after it, the result is null, which callers must
     * handle.
     */
    public static DecimalFormat createFormatFromPattern(String pattern) {
        int dotIndex = pattern.indexOf('.');
        if (dotIndex >= 0) {
            int slashIndex = pattern.indexOf('/', dotIndex);
            if (slashIndex > dotIndex) {
                int number = slashIndex - dotIndex;
                if (number == 1) {
                    return createIntegerFormat();
                }

                DecimalFormat format = createDefaultFormat();
                format.setMinimumFractionDigits(number - 1);
                format.setMaximumFractionDigits(number - 1);

                return format;
            }
        }

        return null;
    }

    public static String prefixWithName(String label, String value, boolean prefixWithName) {
        if (prefixWithName && label != null) {
            return joinNameAndValue(label, value);
        }

        return value;
    }

    private static String formatPinValue(Pin pin, String value) {
        // Null or VIRTUAL pins keep the text as given. Integer.MIN_VALUE is passed as the fallback
        // and then read as "not parsed". The float retry truncates toward zero, so "12.7" becomes
        // "12" and "-3.9" becomes "-3". Text that parses as neither stays unchanged.
        if (pin != null && pin.getType() != PinType.VIRTUAL) {
            int pinIntVal = NumberParser.parseInt(value, Integer.MIN_VALUE);
            if (pinIntVal == Integer.MIN_VALUE) {
                try {
                    pinIntVal = (int) Float.parseFloat(value);
                } catch (NumberFormatException nfe) {
                    //ignore
                }
            }
            if (pinIntVal > Integer.MIN_VALUE) {
                value = String.valueOf(pinIntVal);
            }
        }
        return value;
    }

    public static String formatNamedPinValue(Pin pin, String value, boolean prefixWithName) {
        // The name is added only when a pin is present; a pin whose name is null yields just the
        // formatted value through joinNameAndValue.
        if (prefixWithName && pin != null) {
            return joinNameAndValue(pin.getName(), formatPinValue(pin, value));
        }

        return formatPinValue(pin, value);
    }

    public static String joinNameAndValue(String name, String value) {
        return name != null
                ? name + ": " + value
                : value;
    }

    public static String formatNamedFloat(Pin pin, float value, boolean prefixWithName, DecimalFormat format) {
        if (prefixWithName && pin != null) {
            return joinNameAndValue(pin.getName(), format.format(value));
        }

        return format.format(value);
    }

    public static String formatPinFloat(Pin pin, float value) {
        // A null pin falls through to the integer format, so 3.456 prints "3.46" for a VIRTUAL pin
        // and "3" for any other.
        if (pin != null && pin.getType() == PinType.VIRTUAL) {
            return decimalFormat.format(value);
        } else {
            return integerFormat.format(value);
        }
    }

    private static final DecimalFormat decimalFormat = FormatUtils.createDecimalFormat();
    private static final DecimalFormat integerFormat = FormatUtils.createIntegerFormat();

    private static String emptyTimeText(boolean is24mode, boolean addSeconds, String col) {
        // The placeholder keeps the shape of real output: 12-hour mode with seconds and ":" gives
        // "--:--:--:--", where the last pair takes the place of AM or PM.
        String s = addSeconds ? "--:--:--" : "--:--";
        if (!is24mode) {
            s += col + "--";
        }
        return s;
    }

    public static String formatTime(Time time, boolean is24mode) {
        // Seconds are always included and ":" sits before the suffix, so 13:05:09 in 12-hour mode
        // prints "01:05:09:PM".
        return formatTimeParts(time, is24mode, true, ":", "AM", "PM");
    }

    private static String formatTimeParts(Time time, boolean is24mode, boolean addSeconds,
                                          String col, String am, String pm) {
        // An hour of -1 marks an unset time.
        if (time.getHour() == -1) {
            return emptyTimeText(is24mode, addSeconds, col);
        }

        StringBuilder timeTemp = new StringBuilder();

        int hour = time.getHour();
        boolean isPM = false;

        // In 12-hour mode, 0 becomes 12 AM and 12 stays 12 PM. Hours 13 to 23 drop by 12 and are
        // PM, and 24 becomes 12 with isPM left false, so AM. In 24-hour mode the hour prints as
        // stored, including 24.
        if (!is24mode) {
            if (hour == 24) {
                hour = 12;
            } else {
                if (hour >= 12) {
                    isPM = true;
                    if (hour > 12) {
                        hour -= 12;
                    }
                } else if (hour == 0) {
                    hour = 12;
                }
            }
        }

        if (hour < 10) {
            timeTemp.append('0');
        }
        timeTemp.append(hour).append(':');
        if (time.getMin() < 10) {
            timeTemp.append('0');
        }
        timeTemp.append(time.getMin());
        if (addSeconds) {
            timeTemp.append(':');
            if (time.getSec() < 10) {
                timeTemp.append('0');
            }
            timeTemp.append(time.getSec());
        }

        if (!is24mode) {
            timeTemp.append(col);
            timeTemp.append(isPM ? pm : am);
        }

        return timeTemp.toString();
    }

    public static String formatZoneOffset(String timeZone) {
        // A null ID uses the device's default zone; TimeZone.getTimeZone returns GMT for an ID it
        // does not know.
        TimeZone tz = timeZone == null ? TimeZone.getDefault() : TimeZone.getTimeZone(timeZone);
        Calendar in = GregorianCalendar.getInstance(tz);
        return formatGmtOffset(in, tz);
    }

    public static String formatGmtOffset(Calendar in, TimeZone tz) {
        in.setTimeZone(tz); //to set zone
        // The offset is taken at the calendar's current instant, so any daylight saving then in
        // force is included. Division and remainder keep the sign of x, hence Math.abs on both
        // parts. For x = -12600000 the hours are -3 and the minutes are -210 % 60 = -30, giving
        // "(GMT-03:30) " followed by the zone ID.
        int x = tz.getOffset(in.getTimeInMillis());
        String hours = String.format(Locale.ENGLISH, "%02d:%02d", Math.abs(x / (3600 * 1000)), Math.abs((x / (60 * 1000)) % 60));
        return "(GMT" + (x >= 0 ? "+" : "-") + hours + ") " + tz.getID();
    }
}
