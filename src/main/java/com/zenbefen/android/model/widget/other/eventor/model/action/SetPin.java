/*
 * A rule action that sets a pin, holding the pin, an ON, OFF or CUSTOM mode and a string value.
 * Its Parcel layout is the base type int followed by pin, value and mode, and check in the widget
 * inspects its pin.
 */
package com.zenbefen.android.model.widget.other.eventor.model.action;

import android.os.Parcel;

import com.zenbefen.android.model.SplitPin;
import com.zenbefen.android.model.widget.other.eventor.model.enums.ActionType;

public class SetPin extends BaseAction {

    public String value;
    public SplitPin pin;
    public SetPinActionType setPinType;

    /**
     * The base type is always SETPIN; only the mode comes from the caller.
     */
    public SetPin(SetPinActionType actionType) {
        super(ActionType.SETPIN);
        this.setPinType = actionType;
    }

    /**
     * super(in) must run first because the type int comes before this class's fields in the
     * Parcel.
     */
    private SetPin(Parcel in) {
        super(in);
        pin = in.readParcelable(SplitPin.class.getClassLoader());
        value = in.readString();
        // The mode is written with writeSerializable, so null is read back as null.
        setPinType = (SetPinActionType) in.readSerializable();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(pin, flags);
        dest.writeString(value);
        dest.writeSerializable(setPinType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SetPin> CREATOR = new Creator<SetPin>() {
        @Override
        public SetPin createFromParcel(Parcel in) {
            return new SetPin(in);
        }

        @Override
        public SetPin[] newArray(int size) {
            return new SetPin[size];
        }
    };

    public enum SetPinActionType {
        ON,
        OFF,
        CUSTOM;
    }

}
