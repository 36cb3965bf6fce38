/*
 * Builds a login request that sends the login, an external token, a fixed platform name, a fixed
 * version string and a provider tag in one body. None of these values is kept in fields, so
 * parceling carries only the superclass state. verify offers a null check that callers can run
 * before constructing.
 */
package com.zenbefen.android.model.protocol.action.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.HardwareMessage;

public final class FacebookLoginAction extends ServerAction {

    public FacebookLoginAction(String login, String token) {
        super(Action.LOGIN);

        // Unlike LoginAction, the login is passed as given, without lowercasing or trimming, and
        // the token is not hashed.
        setBody(HardwareMessage.create(login, token,
                                                "Android",
                                                "2.27.1",
                                                "facebook"));
    }

    private FacebookLoginAction(Parcel source) {
        super(source);
    }

    public static final Parcelable.Creator<FacebookLoginAction> CREATOR = new Parcelable.Creator<FacebookLoginAction>() {
        @Override
        public FacebookLoginAction createFromParcel(Parcel source) {
            return new FacebookLoginAction(source);
        }

        @Override
        public FacebookLoginAction[] newArray(int size) {
            return new FacebookLoginAction[size];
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
     * Returns false if either value is null; empty strings still pass.
     */
    public static boolean verify(String login, String token) {
        return login != null && token != null;
    }

}
