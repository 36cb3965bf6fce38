/*
 * Builds a login request whose whole body is the raw token string, with no HardwareMessage
 * wrapping. The token is also kept in a field, so it can be read back and it survives parceling.
 */
package com.zenbefen.android.model.protocol.action.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.protocol.Action;

public final class BluetoothLoginAction extends ServerAction {

    private String token;

    public BluetoothLoginAction(String token) {
        super(Action.LOGIN);
        this.token = token;
        // The body is the token itself, unlike the other login requests, which combine several
        // values.
        setBody(token);
    }

    private BluetoothLoginAction(Parcel source) {
        super(source);
        // Read after the superclass data, in the same order writeToParcel writes it.
        this.token = source.readString();
    }

    public static final Parcelable.Creator<BluetoothLoginAction> CREATOR = new Parcelable.Creator<BluetoothLoginAction>() {
        @Override
        public BluetoothLoginAction createFromParcel(Parcel source) {
            return new BluetoothLoginAction(source);
        }

        @Override
        public BluetoothLoginAction[] newArray(int size) {
            return new BluetoothLoginAction[size];
        }
    };

    public String getToken() {
        return token;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(token);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
