/*
 * Holds a pair of int bounds named from and to. It copies them from another field of the same
 * type, writes them to a Parcel in from-then-to order after the superclass state, and compares
 * both in equals.
 */
package com.zenbefen.android.model.device.metafields;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.device.MetaField;
import com.zenbefen.android.model.device.MetaFieldType;

public class RangeTimeMetaField extends MetaField {

    /**
     * No relation between from and to is enforced; any two ints are accepted.
     */
    private int from;
    private int to;

    public RangeTimeMetaField() {
        super(MetaFieldType.Range);
    }

    private RangeTimeMetaField(Parcel in) {
        super(in);
        this.from = in.readInt();
        this.to = in.readInt();
    }

    /**
     * Only a RangeTimeMetaField is copied; any other type leaves both bounds unchanged.
     */
    @Override
    public void copy(MetaField field) {
        if (field instanceof RangeTimeMetaField) {
            RangeTimeMetaField rtf = (RangeTimeMetaField) field;
            this.from = rtf.from;
            this.to = rtf.to;
        }
    }

    public int getFrom() {
        return from;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    public int getTo() {
        return to;
    }

    public void setTo(int to) {
        this.to = to;
    }

    /**
     * The order from then to must match the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        parcel.writeInt(this.from);
        parcel.writeInt(this.to);
    }

    /**
     * Equality needs the same runtime class, equal superclass state and equal bounds.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        if (!super.equals(o)) return false;
        RangeTimeMetaField that = (RangeTimeMetaField) o;
        return from == that.from &&
                to == that.to;
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<RangeTimeMetaField> CREATOR = new Parcelable.Creator<RangeTimeMetaField>() {
        @Override
        public RangeTimeMetaField createFromParcel(Parcel parcel) {
            return new RangeTimeMetaField(parcel);
        }

        @Override
        public RangeTimeMetaField[] newArray(int i) {
            return new RangeTimeMetaField[i];
        }
    };

}
