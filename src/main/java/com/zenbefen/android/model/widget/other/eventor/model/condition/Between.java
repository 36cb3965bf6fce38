/*
 * Condition holding a two-number range, left and right, parcelled after the base type ordinal; the
 * Parcel constructor reads the bounds in the same order writeToParcel writes them.
 */
package com.zenbefen.android.model.widget.other.eventor.model.condition;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.widget.other.eventor.model.enums.ConditionType;

public class Between extends BaseCondition {

    public static final Parcelable.Creator<Between> CREATOR = new Parcelable.Creator<Between>() {
        @Override
        public Between createFromParcel(Parcel source) {
            return new Between(source);
        }

        @Override
        public Between[] newArray(int size) {
            return new Between[size];
        }
    };

    /**
     * Boxed so an unset bound stays null; writeValue and readValue keep that null across a Parcel.
     */
    public Double left;
    public Double right;

    public Between() {
        super(ConditionType.BETWEEN);
    }

    private Between(Parcel in) {
        super(in);
        left = (Double) in.readValue(Double.class.getClassLoader());
        right = (Double) in.readValue(Double.class.getClassLoader());
    }

    @Override
    public boolean isEmpty() {
        return left == null || right == null;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeValue(left);
        dest.writeValue(right);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
