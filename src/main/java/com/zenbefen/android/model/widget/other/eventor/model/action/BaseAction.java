/*
 * Base for rule actions, which only stores the action type and writes it first into a Parcel, so
 * every subclass's data follows that int.
 */
package com.zenbefen.android.model.widget.other.eventor.model.action;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.widget.other.eventor.model.enums.ActionType;

public abstract class BaseAction implements Parcelable {

    public final ActionType type;

    BaseAction(ActionType actionType) {
        this.type = actionType;
    }

    /**
     * The type is stored as its enum ordinal, so reordering ActionType changes how stored ordinals
     * are read back.
     */
    protected BaseAction(Parcel in) {
        ActionType actionType;
        // -1 marks a missing action type
        int type = in.readInt();
        if (type == -1) {
            actionType = null;
        } else {
            actionType = ActionType.values()[type];
        }

        this.type = actionType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type == null ? -1 : type.ordinal());
    }

}
