/*
 * Holds an array of Shift objects as one meta field. The array is copied from another field of the
 * same type, written to a Parcel as a typed array after the superclass state, and rebuilt with
 * Shift.CREATOR. Equality compares the elements in order.
 */
package com.zenbefen.android.model.device.metafields;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.device.MetaField;
import com.zenbefen.android.model.device.MetaFieldType;

import java.util.Arrays;

import org.apache.commons.lang3.ArrayUtils;

public class ShiftMetaField extends MetaField {

    /**
     * Starts empty instead of null, so callers of getShifts get an array on a new object.
     */
    private Shift[] shifts = new Shift[0];

    public ShiftMetaField() {
        super(MetaFieldType.Shift);
    }

    private ShiftMetaField(Parcel in) {
        super(in);
        this.shifts = in.createTypedArray(Shift.CREATOR);
    }

    /**
     * ArrayUtils.clone copies the array but not its elements, so both fields share the same Shift
     * objects afterward.
     */
    @Override
    public void copy(MetaField field) {
        if (field instanceof ShiftMetaField) {
            this.shifts = ArrayUtils.clone(((ShiftMetaField) field).shifts);
        }
    }

    public Shift[] getShifts() {
        return shifts;
    }

    /**
     * Stores the given array itself, with no copy.
     */
    public void setShifts(Shift[] shifts) {
        this.shifts = shifts;
    }

    /**
     * Each element is written through its own writeToParcel, and a null array is kept as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedArray(this.shifts, flags);
    }

    /**
     * Arrays.equals relies on Shift.equals for each element, and order matters.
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
        ShiftMetaField that = (ShiftMetaField) o;
        return Arrays.equals(shifts, that.shifts);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<ShiftMetaField> CREATOR = new Parcelable.Creator<ShiftMetaField>() {
        @Override
        public ShiftMetaField createFromParcel(Parcel parcel) {
            return new ShiftMetaField(parcel);
        }

        @Override
        public ShiftMetaField[] newArray(int i) {
            return new ShiftMetaField[i];
        }
    };

}
