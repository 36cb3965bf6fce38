/*
 * Parcelable base for event conditions; the type is written first as an ordinal, so subclasses
 * call super before their own fields on both write and read.
 */
package com.zenbefen.android.model.widget.other.eventor.model.condition;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.widget.other.eventor.model.enums.ConditionType;

public abstract class BaseCondition implements Parcelable {

    public final ConditionType type;

    BaseCondition(ConditionType type) {
        this.type = type;
    }

    protected BaseCondition(Parcel in) {
        int tmpType = in.readInt();
        // -1 stands for a null type; reordering ConditionType constants changes what stored
        // parcels decode to.
        this.type = tmpType == -1 ? null : ConditionType.values()[tmpType];
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.type == null ? -1 : this.type.ordinal());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public boolean isEmpty() {
        return true;
    }

}
