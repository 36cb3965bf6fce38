/*
 * Abstract condition with a single Double value written after the base type; it has no CREATOR, so
 * concrete subclasses provide one.
 */
package com.zenbefen.android.model.widget.other.eventor.model.condition;

import android.os.Parcel;

import com.zenbefen.android.model.widget.other.eventor.model.enums.ConditionType;

public abstract class DoubleValueCondition extends BaseCondition {

    public Double value;

    DoubleValueCondition(ConditionType type) {
        super(type);
    }

    DoubleValueCondition(Parcel in) {
        super(in);
        value = (Double) in.readValue(Double.class.getClassLoader());
    }

    /**
     * Null counts as empty; zero is a set value and not empty.
     */
    public boolean isEmpty() {
        return value == null;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeValue(value);
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
