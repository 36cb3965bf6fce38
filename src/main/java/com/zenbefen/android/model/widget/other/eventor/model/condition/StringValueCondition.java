/*
 * Abstract condition carrying one String value, parcelled after the base type with writeString and
 * readString in matching order.
 */
package com.zenbefen.android.model.widget.other.eventor.model.condition;

import android.os.Parcel;
import android.text.TextUtils;

import com.zenbefen.android.model.widget.other.eventor.model.enums.ConditionType;

public abstract class StringValueCondition extends BaseCondition {

    public String value;

    StringValueCondition(ConditionType type) {
        super(type);
    }

    StringValueCondition(Parcel in) {
        super(in);
        this.value = in.readString();
    }

    public boolean isEmpty() {
        // Both null and a zero-length string count as empty; a string of spaces does not.
        return TextUtils.isEmpty(value);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(value);
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
