/*
 * Parcelable value type for one named shift. The parcel holds the name, then from, then to, and
 * equals and hashCode compare all three fields.
 */
package com.zenbefen.android.model.device.metafields;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * One work shift of a ShiftMetaField: a name and its start and end, in seconds from midnight.
 */
public class Shift implements Parcelable {

    private String name;
    /**
     * Seconds from midnight, e.g. 8:00 is 28800 and 17:30 is 63000. No ordering between from and
     * to is enforced.
     */
    private int from;
    private int to;

    /**
     * Leaves the name null and both times at 0.
     */
    public Shift() {
    }

    private Shift(Parcel in) {
        // Same order as writeToParcel: name, from, to.
        name = in.readString();
        from = in.readInt();
        to = in.readInt();
    }

    public String getName() {
        return name;
    }

    public int getFrom() {
        return from;
    }

    public int getTo() {
        return to;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeInt(from);
        dest.writeInt(to);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Shift shift = (Shift) o;
        // TextUtils.equals lets two null names compare equal.
        return from == shift.from && to == shift.to && TextUtils.equals(name, shift.name);
    }

    @Override
    public int hashCode() {
        // Standard 31-based hash. For example, a null name with from 28800 and to 63000 gives
        // 31*28800+63000 = 955800.
        int result = name != null ? name.hashCode() : 0;
        result = 31 * result + from;
        result = 31 * result + to;
        return result;
    }

    public static final Creator<Shift> CREATOR = new Creator<Shift>() {
        @Override
        public Shift createFromParcel(Parcel in) {
            return new Shift(in);
        }

        @Override
        public Shift[] newArray(int size) {
            return new Shift[size];
        }
    };

}
