/*
 * Stores when a timed trigger fires: a set of weekdays, a time of day in UTC seconds, the time
 * zone name it was entered in, and an id. A Time object for the local clock time is kept alongside
 * but is not parcelled; it is rebuilt from the seconds and zone on first use. Setting the time or
 * the zone recomputes the UTC seconds.
 */
package com.zenbefen.android.model.widget.other.eventor;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.additional.Time;

import java.util.ArrayList;
import java.util.TimeZone;

public class TriggerTime implements Parcelable {

    private final ArrayList<Integer> days;
    private int time;
    private String tzName;
    private int id;

    private transient Time betterTime;

    /**
     * The time starts at -1, the zone is the device default, and all seven days 1 to 7 are
     * selected.
     */
    public TriggerTime(int id) {
        this.time = -1;
        this.id = id;
        this.tzName = TimeZone.getDefault().getID();

        days = new ArrayList<>(7);
        days.add(1);
        days.add(2);
        days.add(3);
        days.add(4);
        days.add(5);
        days.add(6);
        days.add(7);
    }

    public ArrayList<Integer> getDays() {
        return days;
    }

    public String getTimeZoneName() {
        return tzName;
    }

    /**
     * The zone is assigned before the Time is fetched, so if no Time is cached yet it is rebuilt
     * from the stored seconds using the new zone; if one is cached, its local time is converted
     * with the new zone instead.
     */
    public void setTimeZoneName(String tzName) {
        this.tzName = tzName;
        this.time = getBetterTime().toSecondsInUTC(tzName);
    }

    public int getTime() {
        return time;
    }

    public void setTime(Time betterTime) {
        this.betterTime = betterTime;
        this.time = betterTime.toSecondsInUTC(tzName);
    }

    /**
     * Built lazily, which also covers an object read from a Parcel, where the cached Time is
     * always absent.
     */
    public Time getBetterTime() {
        if (betterTime == null) {
            betterTime = Time.createTimeFromUTCtoTZ(time, tzName);
        }
        return betterTime;
    }

    public int getId() {
        return id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads days, time, zone name and id in the same order writeToParcel writes them.
     */
    private TriggerTime(Parcel in) {
        days = new ArrayList<>();
        in.readList(days, Integer.class.getClassLoader());
        time = in.readInt();
        tzName = in.readString();
        id = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(days);
        dest.writeInt(time);
        dest.writeString(tzName);
        dest.writeInt(id);
    }

    public static final Creator<TriggerTime> CREATOR = new Creator<TriggerTime>() {
        @Override
        public TriggerTime createFromParcel(Parcel in) {
            return new TriggerTime(in);
        }

        @Override
        public TriggerTime[] newArray(int size) {
            return new TriggerTime[size];
        }
    };
}
