/*
 * Models a time of day as hour, minute and second, with negative hours reserved for the NEVER,
 * SUNSET and SUNRISE markers. The static factories turn a seconds-of-day count into a Time by
 * anchoring it to today's midnight with Joda-Time, optionally shifting it from UTC into a target
 * zone; negative counts survive only as sun markers. The instance converters do the reverse,
 * placing the fields on today's date in a zone and reading seconds of day there or in UTC, so
 * results can vary with the current date around DST changes. String forms use "sr", "ss" and empty
 * text for the markers, and parcelling writes the three ints in a fixed order.
 */
package com.zenbefen.android.model.additional;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.AppLogger;
import com.zenbefen.android.util.NumberParser;

import java.io.Serializable;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.IllegalFieldValueException;
import org.joda.time.LocalDateTime;

public final class Time implements Parcelable, Serializable {

    /**
     * The markers are negative so they never clash with a real hour from 0 to 23. They are stored
     * in the hour field, and minute and second are then ignored.
     */
    public static final int NEVER = -1;
    public static final int SUNRISE = -3;
    public static final int SUNSET = -2;

    public final static String AM = "AM";
    public final static String PM = "PM";

    /**
     * A Time built with no arguments is NEVER.
     */
    private int hour = NEVER;
    private int min = 0;
    private int sec = 0;

    public Time() {

    }

    public Time(int hour, int min, int sec) {
        this.hour = hour;
        this.min = min;
        this.sec = sec;
    }

    /**
     * Reads the three ints in the order writeToParcel writes them.
     */
    private Time(Parcel in) {
        hour = in.readInt();
        min = in.readInt();
        sec = in.readInt();
    }

    public Time(Time clone) {
        this.hour = clone.hour;
        this.min = clone.min;
        this.sec = clone.sec;
    }

    /**
     * The count is added to today's UTC midnight, and the instant is then moved to the device's
     * default zone. For example, 3600 (01:00 UTC) with a default zone at UTC+02:00 gives 03:00:00.
     * Counts of 86400 or more roll into a later day, and only the time of day is kept. Negative
     * counts other than the sun markers, and a failed conversion, give NEVER.
     */
    public static Time createTimeFromUTCToDefaultTZ(int secondsOfDayUTC) {
        int hour = -1;
        int min = 0;
        int sec = 0;
        if (secondsOfDayUTC >= 0) {
            DateTime moment = null;
            try {
                DateTimeZone utc = DateTimeZone.UTC;
                DateTimeZone defaultDateTimeZone = DateTimeZone.getDefault();
                moment = DateTime.now(utc).withHourOfDay(0).withMinuteOfHour(0).withSecondOfMinute(0).plusSeconds(secondsOfDayUTC).withZone(defaultDateTimeZone);
            } catch (IllegalArgumentException e) {
                AppLogger.log("Time", "IllegalInstantException", e);
            }

            if (moment != null) {
                hour = moment.getHourOfDay();
                min = moment.getMinuteOfHour();
                sec = moment.getSecondOfMinute();
                if (hour == 24) {
                    hour = 0;
                }
            }
        } else {
            if (secondsOfDayUTC == Time.SUNRISE || secondsOfDayUTC == Time.SUNSET) {
                hour = secondsOfDayUTC;
            }
        }

        return new Time(hour, min, sec);
    }

    /**
     * Uses the same steps with a target zone named by ID. An unknown ID makes forID throw, which
     * is caught and logged, leaving NEVER.
     */
    public static Time createTimeFromUTCtoTZ(int secondsOfDayUTC, String timeZone) {
        int hour = -1;
        int min = 0;
        int sec = 0;
        if (secondsOfDayUTC >= 0) {
            DateTime moment = null;
            try {
                DateTimeZone dateTimeZone = DateTimeZone.forID(timeZone);
                DateTimeZone utc = DateTimeZone.UTC;
                moment = DateTime.now(utc).withHourOfDay(0).withMinuteOfHour(0).withSecondOfMinute(0).plusSeconds(secondsOfDayUTC).withZone(dateTimeZone);
            } catch (IllegalArgumentException e) {
                AppLogger.log("Time", "IllegalInstantException2", e);
            }

            if (moment != null) {
                hour = moment.getHourOfDay();
                min = moment.getMinuteOfHour();
                sec = moment.getSecondOfMinute();
                if (hour == 24) {
                    hour = 0;
                }
            }
        } else {
            if (secondsOfDayUTC == Time.SUNRISE || secondsOfDayUTC == Time.SUNSET) {
                hour = secondsOfDayUTC;
            }
        }

        return new Time(hour, min, sec);
    }

    /**
     * The count is read as already local to the zone, so there is no shift, and anchoring at that
     * zone's midnight only wraps counts longer than one day. If the zone's midnight is skipped by
     * a DST change, Joda throws an IllegalArgumentException subtype, which is caught, and the
     * result is NEVER.
     */
    public static Time createTimeFromTZ(int secondsOfDayInTZ, String timeZone) {
        int hour = -1;
        int min = 0;
        int sec = 0;

        if (secondsOfDayInTZ >= 0) {
            DateTime moment = null;
            try {
                DateTimeZone dateTimeZone = DateTimeZone.forID(timeZone);
                moment = DateTime.now(dateTimeZone).withHourOfDay(0).withMinuteOfHour(0).withSecondOfMinute(0).plusSeconds(secondsOfDayInTZ);
            } catch (IllegalArgumentException e) {
                AppLogger.log("Time", "IllegalInstantException2", e);
            }

            if (moment != null) {
                hour = moment.getHourOfDay();
                min = moment.getMinuteOfHour();
                sec = moment.getSecondOfMinute();
                if (hour == 24) {
                    hour = 0;
                }
            }
        } else {
            if (secondsOfDayInTZ == Time.SUNRISE || secondsOfDayInTZ == Time.SUNSET) {
                hour = secondsOfDayInTZ;
            }
        }

        return new Time(hour, min, sec);
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMin() {
        return min;
    }

    public void setMin(int min) {
        this.min = min;
    }

    public int getSec() {
        return sec;
    }

    public void setSec(int second) {
        this.sec = second;
    }

    public boolean isNever() {
        return hour == Time.NEVER;
    }

    public boolean isSunrise() {
        return hour == Time.SUNRISE;
    }

    public boolean isSunset() {
        return hour == Time.SUNSET;
    }

    /**
     * Markers come back as their negative codes. Otherwise the fields are placed on today's date
     * in the default zone and shifted to UTC; for example, 08:30:00 at UTC+02:00 becomes 06:30
     * UTC, or 23400 seconds.
     */
    public int toSecondsInUTC() {
        if (hour < 0) {
            return hour;
        }

        DateTimeZone defaultTZ = DateTimeZone.getDefault();
        DateTime moment = DateTime.now(defaultTZ);

        LocalDateTime trans = LocalDateTime.now(defaultTZ);
        // The probe keeps the current minute and second, so only the hour is tested against a gap.
        LocalDateTime newTrans = trans.withHourOfDay(hour);
        // the requested hour falls into a DST gap today, so use tomorrow
        if (defaultTZ.isLocalDateTimeGap(newTrans)) {
            moment = moment.plusDays(1);
        }

        // getSecondOfDay wraps across midnight: 01:00 at UTC+02:00 becomes 23:00 on the previous
        // UTC day, giving 82800.
        int seconds = moment.withHourOfDay(hour).withMinuteOfHour(min).withSecondOfMinute(sec).withZone(DateTimeZone.UTC).getSecondOfDay();
        return seconds;
    }

    /**
     * "sr" and "ss" map to the sun markers and an empty string maps to NEVER, while other text
     * goes to NumberParser with NEVER as its fallback. A null argument throws NullPointerException
     * at the first equals.
     */
    public static int intFromString(String time) {
        int hour = NEVER;

        if (time.equals("sr")) {
            hour = SUNRISE;
        } else if (time.equals("ss")) {
            hour = SUNSET;
        } else if (!time.isEmpty()) {
            hour = NumberParser.parseInt(time, NEVER);
        }

        return hour;
    }

    /**
     * Reverses intFromString: the markers give "sr", "ss" or an empty string, and real times give
     * their seconds of day in the zone as decimal text.
     */
    public String toSecondsInTZasString(String timeZone) {
        String time;
        switch (hour) {
            case SUNRISE:
                time = "sr";
                break;
            case SUNSET:
                time = "ss";
                break;
            case NEVER:
                time = "";
                break;
            default:
                time = String.valueOf(convertTimeToTZInt(timeZone));
                break;
        }

        return time;
    }

    /**
     * Does the same as the no-argument form but for a named zone. Any other negative hour, such as
     * -5, reaches the converter, fails the hour check there and yields -1.
     */
    public int toSecondsInUTC(String timeZone) {
        int time;
        switch (hour) {
            case SUNRISE:
            case SUNSET:
            case NEVER:
                time = hour;
                break;
            default:
                time = convertTimeToUTCInt(timeZone);
                break;
        }

        return time;
    }

    public int toSecondsInTZ(String timeZone) {
        int time;
        switch (hour) {
            case SUNRISE:
            case SUNSET:
            case NEVER:
                time = hour;
                break;
            default:
                time = convertTimeToTZInt(timeZone);
                break;
        }
        return time;
    }

    /**
     * Returns -1 for an unknown zone ID or an hour outside 0 to 23. For a valid time the answer is
     * normally hour*3600+min*60+sec, so 07:05:09 gives 25509. Minute and second are set outside
     * any try, so out-of-range values throw IllegalFieldValueException to the caller.
     */
    private int convertTimeToTZInt(String timeZone) {
        DateTimeZone dateTimeZone;
        try {
            dateTimeZone = DateTimeZone.forID(timeZone);
        } catch (IllegalArgumentException e) {
            return -1;
        }

        DateTime moment = DateTime.now(dateTimeZone);
        LocalDateTime trans = LocalDateTime.now(dateTimeZone);
        LocalDateTime newTrans;
        try {
            newTrans = trans.withHourOfDay(hour);
        } catch (IllegalFieldValueException e) {
            return -1;
        }

        // When the hour does not exist today because of a DST gap, tomorrow's date is used, where
        // that hour normally exists.
        if (dateTimeZone.isLocalDateTimeGap(newTrans)) {
            try {
                moment = moment.plusDays(1);
            } catch (IllegalFieldValueException e) {
                return -1;
            }
        }

        try {
            moment = moment.withHourOfDay(hour);
        } catch (IllegalFieldValueException e) {
            return -1;
        }

        return moment.withMinuteOfHour(min).withSecondOfMinute(sec).getSecondOfDay();
    }

    /**
     * Follows the same steps as convertTimeToTZInt, then shifts to UTC: 22:00 in a zone at
     * UTC-05:00 that day becomes 03:00 UTC, giving 10800. The current date matters, since the
     * offset and any DST gap depend on it.
     */
    private int convertTimeToUTCInt(String timeZone) {
        DateTimeZone dateTimeZone;
        try {
            dateTimeZone = DateTimeZone.forID(timeZone);
        } catch (IllegalArgumentException e) {
            return -1;
        }

        DateTime moment = DateTime.now(dateTimeZone);
        LocalDateTime trans = LocalDateTime.now(dateTimeZone);
        LocalDateTime newTrans;
        try {
            newTrans = trans.withHourOfDay(hour);
        } catch (IllegalFieldValueException e) {
            return -1;
        }

        if (dateTimeZone.isLocalDateTimeGap(newTrans)) {
            try {
                moment = moment.plusDays(1);
            } catch (IllegalFieldValueException e) {
                return -1;
            }
        }

        try {
            moment = moment.withHourOfDay(hour);
        } catch (IllegalFieldValueException e) {
            return -1;
        }

        return moment.withMinuteOfHour(min).withSecondOfMinute(sec)
                .withZone(DateTimeZone.UTC)
                .getSecondOfDay();
    }

    /**
     * Markers print as dashes, "sunrise" or "sunset". In 12-hour mode, hour 0 shows as 12 AM, 12
     * shows as 12 PM, hours 13 to 23 drop 12, and hours 1 to 11 stay as they are. All hours are
     * zero-padded except the literal 12, so 15:07:05 with seconds gives "03:07:05PM".
     */
    public String toString(boolean is24Format, boolean showSec) {
        if (isNever()) {
            if (showSec) {
                return "--:--:--";
            } else {
                return "--:--";
            }
        } else if (isSunrise()) {
            return "sunrise";
        } else if (isSunset()) {
            return "sunset";
        }

        StringBuilder formattedTime = new StringBuilder();
        boolean isAM = false;

        if (is24Format) {
            if (hour < 10)
                formattedTime.append('0');
            formattedTime.append(hour);
            isAM = true;
        } else {
            if (hour == 0) {
                formattedTime.append("12");
                isAM = true;
            } else if (hour >= 12) {
                if (hour == 12) {
                    formattedTime.append("12");
                } else {
                    int hourTmp;
                    hourTmp = hour - 12;
                    if (hourTmp < 10)
                        formattedTime.append('0');
                    formattedTime.append(hourTmp);
                }
            } else {
                if (hour < 10)
                    formattedTime.append('0');
                formattedTime.append(hour);
                isAM = true;
            }
        }

        formattedTime.append(':');

        if (min < 10)
            formattedTime.append('0');
        formattedTime.append(min);

        if (showSec) {
            formattedTime.append(':');
            if (sec < 10)
                formattedTime.append('0');
            formattedTime.append(sec);
        }

        if (!is24Format) {
            // The suffix follows the digits with no space.
            formattedTime.append(isAM ? AM : PM);
        }

        return formattedTime.toString();
    }

    @Override
    public String toString() {
        // The default form is 12-hour with seconds.
        return toString(false, true);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the Parcel constructor, or the fields come back swapped on read.
        dest.writeInt(hour);
        dest.writeInt(min);
        dest.writeInt(sec);
    }

    /**
     * Android looks up this static CREATOR to rebuild Time objects from a Parcel through the
     * private constructor.
     */
    public static final Parcelable.Creator<Time> CREATOR = new Parcelable.Creator<Time>() {

        @Override
        public Time createFromParcel(Parcel source) {
            return new Time(source);
        }

        @Override
        public Time[] newArray(int size) {
            return new Time[size];
        }
    };
}
