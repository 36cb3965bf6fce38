/*
 * Creates a LOGOUT server action, with no body or with the given user string as its body. It adds
 * no fields of its own, so a Parcel round trip goes entirely through ServerAction's serialization.
 */
package com.zenbefen.android.model.protocol.action;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.protocol.Action;

public class LogoutAction extends ServerAction {
    public LogoutAction() {
        super(Action.LOGOUT);
    }

    /**
     * The user string becomes the body as given, with no checks.
     */
    public LogoutAction(String user) {
        super(Action.LOGOUT);

        setBody(user);
    }

    /**
     * Private, so it is reached only through CREATOR.
     */
    private LogoutAction(Parcel in) {
        super(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    //@formatter:off
    public static final Parcelable.Creator<LogoutAction> CREATOR = new Parcelable.Creator<LogoutAction>() {
        // Android rebuilds the action from a Parcel through this public static field, which must
        // be named CREATOR.
        @Override
        public LogoutAction createFromParcel(Parcel in) {
            return new LogoutAction(in);
        }
        @Override
        public LogoutAction[] newArray(int size) {
            return new LogoutAction[size];
        }
    };
    //@formatter:on

}
