/*
 * A rule action that sets a widget property, holding a pin, a string value and the WidgetProperty.
 * Its Parcel layout is the base type int followed by pin, value and property, read back in the
 * same order.
 */
package com.zenbefen.android.model.widget.other.eventor.model.action;

import android.os.Parcel;

import com.zenbefen.android.model.SplitPin;
import com.zenbefen.android.model.enums.WidgetProperty;
import com.zenbefen.android.model.widget.other.eventor.model.enums.ActionType;

public class SetProperty extends BaseAction {

    public SplitPin pin;
    public String value;
    public WidgetProperty property;

    /**
     * The base type is always SET_PROP, and all fields start null.
     */
    public SetProperty() {
        super(ActionType.SET_PROP);
    }

    /**
     * super(in) must run first because the type int precedes these fields in the Parcel.
     */
    private SetProperty(Parcel in) {
        super(in);
        pin = in.readParcelable(SplitPin.class.getClassLoader());
        value = in.readString();
        // The property is written with writeSerializable and cast back here.
        property = (WidgetProperty) in.readSerializable();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(pin, flags);
        dest.writeString(value);
        dest.writeSerializable(property);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SetProperty> CREATOR = new Creator<SetProperty>() {
        @Override
        public SetProperty createFromParcel(Parcel in) {
            return new SetProperty(in);
        }

        @Override
        public SetProperty[] newArray(int size) {
            return new SetProperty[size];
        }
    };

}
