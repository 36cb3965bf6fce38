/*
 * Range condition like Between but tagged NOT_BETWEEN; left and right are written after the base
 * type ordinal and read back in that same order by the private Parcel constructor.
 */
package com.zenbefen.android.model.widget.other.eventor.model.condition;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.widget.other.eventor.model.enums.ConditionType;

public class NotBetween extends BaseCondition {

    public static final Parcelable.Creator<NotBetween> CREATOR = new Parcelable.Creator<NotBetween>() {
        @Override
        public NotBetween createFromParcel(Parcel source) {
            return new NotBetween(source);
        }

        @Override
        public NotBetween[] newArray(int size) {
            return new NotBetween[size];
        }
    };

    /**
     * Boxed Doubles so either bound may be unset; writeValue stores the null and readValue returns
     * it.
     */
    public Double left;
    public Double right;

    public NotBetween() {
        super(ConditionType.NOT_BETWEEN);
    }

    private NotBetween(Parcel in) {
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
