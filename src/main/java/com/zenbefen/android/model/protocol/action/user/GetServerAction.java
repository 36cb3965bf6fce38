/*
 * Builds the request that asks which server to use for a login, sending the login and token
 * together. Only the login is kept for later reading and for parceling; the token exists only
 * inside the body.
 */
package com.zenbefen.android.model.protocol.action.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.HardwareMessage;

public final class GetServerAction extends ServerAction {

    private String login;

    public GetServerAction(String login, String token) {
        super(Action.GET_SERVER);
        this.login = login;
        // The token is not stored in a field, so the login is the only value that can be read back
        // after construction.
        setBody(HardwareMessage.create(login, token));
    }

    private GetServerAction(Parcel source) {
        super(source);
        // Read after the superclass data, matching the single string that writeToParcel appends.
        this.login = source.readString();
    }

    public static final Parcelable.Creator<GetServerAction> CREATOR = new Parcelable.Creator<GetServerAction>() {
        @Override
        public GetServerAction createFromParcel(Parcel source) {
            return new GetServerAction(source);
        }

        @Override
        public GetServerAction[] newArray(int size) {
            return new GetServerAction[size];
        }
    };

    public String getLogin() {
        return login;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(login);
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
