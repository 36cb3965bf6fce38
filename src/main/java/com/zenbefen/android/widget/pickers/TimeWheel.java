/*
 * Wheel of two-digit numbers whose values and labels depend on mode. Mode 4 or 5 adds the sunrise
 * and sunset entries, and mode 3 or 5 shows 0 as 12. populateValues builds the list for the mode,
 * and the formatter must be built with the same mode.
 */
package com.zenbefen.android.widget.pickers;

import android.content.Context;

import com.zenbefen.android.AppResources.StringRes;
import com.zenbefen.android.widget.wheel.WheelAdapter;

public final class TimeWheel extends WheelAdapter<Integer> {

    // Values -3 and -2 stand for sunrise and sunset
    private static final class TimeFormatter implements Formatter<Integer> {

        private final int mode;
        private final String sunrise;
        private final String sunset;

        public TimeFormatter(int mode, String sunrise, String sunset) {
            this.mode = mode;
            this.sunset = sunset;
            this.sunrise = sunrise;
        }

        @Override
        public String format(Integer value) {
            StringBuilder sb = new StringBuilder();
            // Negative values other than -2 and -3 give an empty label. Other values are
            // zero-padded: 7 gives "07".
            if (mode == 4) {
                if (value < 0) {
                    if (value == -2) {
                        sb.append(sunset);
                    } else if (value == -3) {
                        sb.append(sunrise);
                    }
                } else {
                    if (value < 10) {
                        sb.append('0');
                    }
                    sb.append(value);
                }
            } else if (mode == 5) {
                if (value < 0) {
                    if (value == -2) {
                        sb.append(sunset);
                    } else if (value == -3) {
                        sb.append(sunrise);
                    }
                } else {
                    // populateValues adds 12 directly in this mode, so this mapping only matters
                    // for a 0 added from elsewhere.
                    if (value == 0) {
                        value = 12;
                    }
                    if (value < 10) {
                        sb.append('0');
                    }
                    sb.append(value);
                }
            } else if (mode == 3) {
                // The mode 3 list starts with 12 instead of 0, which shows as "12"; 5 shows as
                // "05".
                if (value == 0) {
                    value = 12;
                }
                if (value < 10) {
                    sb.append('0');
                }
                sb.append(value);
            } else {
                // All other modes only zero-pad: 5 gives "05", 45 gives "45".
                if (value < 10) {
                    sb.append('0');
                }
                sb.append(value);
            }
            return sb.toString();
        }
    }

    public TimeWheel(Context context, int mode) {
        // The sunrise and sunset labels are resolved once and held by the formatter.
        super(new TimeFormatter(mode, context.getString(StringRes.sunrise), context.getString(StringRes.sunset)));

        // Called from the constructor, so an override runs before the subclass's own fields are
        // initialised.
        populateValues(mode);
    }

    protected void populateValues(int mode) {
        // The order is sunrise, sunset, 12, then 1 to 11, which makes 14 entries.
        if (mode == 5) {
            add(-3);
            add(-2);
            add(12);
            for (int i = 1; i < 12; i++) {
                add(i);
            }
        } else if (mode == 4) {
            // Sunrise and sunset come first, then 0 to 23, which makes 26 entries.
            add(-3);
            add(-2);
            for (int i = 0; i < 24; i++) {
                add(i);
            }
        } else {
            int max;

            // Mode 2 gives 24 values and modes 0 and 1 give 60. Any other mode, 3 included, gives
            // 12.
            if (mode == 2) {
                max = 24;
            } else if (mode == 0 || mode == 1) {
                max = 60;
            } else {
                max = 12;
            }

            for (int i = 0; i < max; i++) {
                // Mode 3 puts 12 in the first slot, giving 12, then 1 to 11.
                if (mode == 3 && i == 0) {
                    add(12);
                } else {
                    add(i);
                }
            }
        }
    }
}
