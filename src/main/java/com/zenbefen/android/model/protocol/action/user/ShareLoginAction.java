/*
 * Builds a shared-login request that sends the normalized login, a token, a fixed platform name, a
 * fixed version string and the target server. None of these values is kept in fields, so parceling
 * carries only the superclass state. verify is a null check to run before construction.
 */
package com.zenbefen.android.model.protocol.action.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.HardwareMessage;

public final class ShareLoginAction extends ServerAction {

    public ShareLoginAction(String login, String token, String server) {
        super(Action.SHARE_LOGIN);

        // The login is lowercased and trimmed like LoginAction's, but the token is sent unhashed.
        // A null login throws NullPointerException here, which verify lets callers avoid.
        setBody(HardwareMessage.create(login.toLowerCase().trim(), token,
                                                "Android",
                                                "2.27.1",
                                                server));
    }

    private ShareLoginAction(Parcel source) {
        super(source);
    }

    public static final Parcelable.Creator<ShareLoginAction> CREATOR = new Parcelable.Creator<ShareLoginAction>() {
        @Override
        public ShareLoginAction createFromParcel(Parcel source) {
            return new ShareLoginAction(source);
        }

        @Override
        public ShareLoginAction[] newArray(int size) {
            return new ShareLoginAction[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Returns false if either value is null; it does not check emptiness or format.
     */
    public static boolean verify(String login, String token) {
        return login != null && token != null;
    }

}
