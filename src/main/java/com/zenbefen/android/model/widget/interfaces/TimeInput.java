/*
 * Models a time-picker widget whose pin value carries a start time, a stop time, a time-zone id
 * and an optional list of days. Incoming values go through the five-argument setValue, which
 * splits the message, fills startAt, stopAt, tzName and days, then stores the raw string through
 * the one-argument setValue; an empty value clears all of these instead. refresh and checkAndFix
 * keep tzName in line with the device's default zone, and the format string decides 24-hour
 * display and whether seconds are shown. isChanged compares the allow flags, the format and the
 * zone against the defaults the constructor sets.
 */
package com.zenbefen.android.model.widget.interfaces;

import android.text.TextUtils;

import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.additional.Time;
import com.zenbefen.android.model.auth.User;
import com.zenbefen.android.model.enums.PinType;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.protocol.HardwareMessage;
import com.zenbefen.android.model.widget.ColorOnePinWidget;
import com.zenbefen.android.model.widget.RefreshableWidget;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.util.NumberParser;

import java.util.ArrayList;
import java.util.TimeZone;

public final class TimeInput extends ColorOnePinWidget implements RefreshableWidget {

    public static final String DAYS_DELIMITER = ",";

    // Without and with seconds, then the same with an am/pm marker
    public static final String[] TIME_FORMATS = new String[]{"HH:mm", "HH:mm:ss", "HH:mm - aa", "HH:mm:ss - aa"};

    /**
     * -1 means no start time; clear resets it to this value, and stopAt follows the same rule.
     */
    private int startAt = -1;

    private int stopAt = -1;

    /**
     * Holds day numbers parsed from the last message, with no repeats and no entries that parsed
     * to -1.
     */
    private ArrayList<Integer> days;

    private String tzName;

    private String format;
    private boolean isStartStopAllowed;
    private boolean isDayOfWeekAllowed;
    private boolean isSunsetSunriseAllowed;
    private boolean isTimezoneAllowed;

    public TimeInput() {
        super(WidgetType.TIME_INPUT);
        setWidth(4);
        setHeight(1);
        setColor(-1);
        days = new ArrayList<>();
        format = TIME_FORMATS[0];
        // The device zone is also what refresh and isChanged compare against, so a new instance
        // starts out unchanged on this point.
        tzName = TimeZone.getDefault().getID();
    }

    @Override
    public boolean refresh(User user, Project activeProject) {
        // Returns true only after adopting a new device zone, which reports that tzName was
        // rewritten.
        String tzId = TimeZone.getDefault().getID();
        if (!TextUtils.equals(tzId, tzName)) {
            tzName = TimeZone.getDefault().getID();
            return true;
        }
        return false;
    }

    @Override
    public void copy(Widget widget) {
        super.copy(widget);
        if (widget instanceof TimeInput) {
            TimeInput t = (TimeInput) widget;
            // The days list is copied, so clearing days on either widget leaves the other's
            // days as they were.
            this.days = t.days == null ? null : new ArrayList<>(t.days);
            this.startAt = t.startAt;
            this.stopAt = t.stopAt;
            this.format = t.format;
            this.tzName = t.tzName;
            this.isStartStopAllowed = t.isStartStopAllowed;
            this.isDayOfWeekAllowed = t.isDayOfWeekAllowed;
            this.isSunsetSunriseAllowed = t.isSunsetSunriseAllowed;
            this.isTimezoneAllowed = t.isTimezoneAllowed;
        }
    }

    @Override
    public boolean checkAndFix() {
        // A null or empty zone name is replaced with the device zone, and true reports that this
        // repair was made.
        if (TextUtils.isEmpty(tzName)) {
            tzName = TimeZone.getDefault().getID();
            return true;
        }
        return false;
    }

    @Override
    public boolean isChanged(Project project) {
        // Turning on any one of the optional features marks the widget as changed.
        if (isDayOfWeekAllowed() || isSunsetSunriseAllowed() || isStartStopAllowed() || isTimezoneAllowed()) {
            return true;
        }
        if (!TextUtils.equals(getFormat(), TIME_FORMATS[0])) {
            return true;
        }
        TimeZone timeZone = TimeZone.getDefault();
        // Because the comparison uses the current device zone, a widget stored before the device
        // zone changed counts as changed.
        if (!TextUtils.equals(getTzName(), timeZone.getID())) {
            return true;
        }
        return super.isChanged(project);
    }

    public String getTzName() {
        return tzName;
    }

    public void setTzName(String tzName) {
        this.tzName = tzName;
    }

    public ArrayList<Integer> getDays() {
        return days;
    }

    public void setDays(ArrayList<Integer> days) {
        this.days = days;
    }

    public int getStartAt() {
        return startAt;
    }

    public void setStartAt(int startAt) {
        this.startAt = startAt;
    }

    public int getStopAt() {
        return stopAt;
    }

    public void setStopAt(int stopAt) {
        this.stopAt = stopAt;
    }

    @Override
    public void setValue(String value) {
        super.setValue(value);
        // A null or empty value also wipes the times and the days, so they stay in step with the
        // stored value.
        if (TextUtils.isEmpty(value)) {
            clear();
        }
    }

    @Override
    public void clear() {
        super.clear();
        startAt = -1;
        stopAt = -1;
        // The list is cleared in place, so a list handed in through setDays is emptied as well.
        days.clear();
    }

    @Override
    public void setValue(int targetId, PinType pinType, int pinIndex, String value, boolean compatible) {
        // The one-argument setValue stores the empty value and then calls clear.
        if (TextUtils.isEmpty(value)) {
            setValue(value);
            return;
        }
        String[] tpe = HardwareMessage.split(value); // start, stop, timezone, optional comma-separated days
        // A message with fewer than three parts leaves every field and the stored value untouched.
        if (tpe.length < 3) return;
        this.startAt = Time.intFromString(tpe[0]);
        this.stopAt = Time.intFromString(tpe[1]);
        this.tzName = tpe[2];

        // Cleared before parsing, so a message without a fourth part leaves no days instead of
        // keeping the previous ones.
        this.days.clear();
        if (tpe.length >= 4 && !TextUtils.isEmpty(tpe[3])) {
            String[] tDays = tpe[3].split(DAYS_DELIMITER);
            for (String tDay : tDays) {
                int day = NumberParser.parseInt(tDay, -1);
                // Repeated numbers are kept once, so a fourth part of "1,3,3" yields days [1, 3].
                if (day != -1 && !this.days.contains(day)) {
                    this.days.add(day);
                }
            }
        }

        // The raw string is stored last; because it is non-empty here, the one-argument setValue
        // does not clear the fields just parsed.
        setValue(value);
    }

    public boolean is24HourFormat() {
        // A null format, for example after setFormat(null), is replaced with the first entry of
        // TIME_FORMATS when it is read.
        if (format == null) {
            format = TIME_FORMATS[0];
        }
        // Any format containing the "aa" marker is 12-hour, so "HH:mm - aa" gives false and
        // "HH:mm:ss" gives true.
        return !format.contains("aa");
    }

    public boolean isSecondsAllowed() {
        if (format == null) {
            format = TIME_FORMATS[0];
        }
        return format.contains("ss");
    }

    public String getFormat() {
        if (format == null) {
            format = TIME_FORMATS[0];
        }
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public boolean isStartStopAllowed() {
        return isStartStopAllowed;
    }

    public void setStartStopAllowed(boolean startStopAllowed) {
        isStartStopAllowed = startStopAllowed;
    }

    public boolean isDayOfWeekAllowed() {
        return isDayOfWeekAllowed;
    }

    public void setDayOfWeekAllowed(boolean dayOfWeekAllowed) {
        isDayOfWeekAllowed = dayOfWeekAllowed;
    }

    public boolean isSunsetSunriseAllowed() {
        return isSunsetSunriseAllowed;
    }

    public void setSunsetSunriseAllowed(boolean sunsetSunriseAllowed) {
        isSunsetSunriseAllowed = sunsetSunriseAllowed;
    }

    public boolean isTimezoneAllowed() {
        return isTimezoneAllowed;
    }

    public void setTimezoneAllowed(boolean timezoneAllowed) {
        isTimezoneAllowed = timezoneAllowed;
    }

    @Override
    public String toString() {
        return "TimeInput{" +
                "days=" + days +
                ", startAt=" + startAt +
                ", stopAt=" + stopAt +
                ", tzName=" + tzName +
                ", format='" + format + '\'' +
                ", isStartStopAllowed=" + isStartStopAllowed +
                ", isDayOfWeekAllowed=" + isDayOfWeekAllowed +
                ", isSunsetSunriseAllowed=" + isSunsetSunriseAllowed +
                ", isTimezoneAllowed=" + isTimezoneAllowed +
                '}';
    }

}
