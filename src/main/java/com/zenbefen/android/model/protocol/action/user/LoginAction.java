/*
 * Builds the password login request. The login is normalized, the password is hashed with it, and
 * both go into the body along with a fixed platform name, a fixed version string and the target
 * server. The normalized login and the hashed password, never the plain one, are stored, exposed
 * by getters and parceled.
 */
package com.zenbefen.android.model.protocol.action.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.HardwareMessage;
import com.zenbefen.android.util.PasswordHasher;

public final class LoginAction extends ServerAction {

    private String login;
    private String password;

    public LoginAction(String login, String password, String server) {
        super(Action.LOGIN);
        this.login = login.toLowerCase().trim();
        // The plain password is not kept anywhere after this line.
        this.password = PasswordHasher.hash(password, this.login);

        setBody(HardwareMessage.create(this.login, this.password,
                                                "Android",
                                                "2.27.1",
                                                server));
    }

    private LoginAction(Parcel source) {
        super(source);
        // Login first, then password, which is the order writeToParcel uses.
        login = source.readString();
        password = source.readString();
    }

    public static final Parcelable.Creator<LoginAction> CREATOR = new Parcelable.Creator<LoginAction>() {
        @Override
        public LoginAction createFromParcel(Parcel source) {
            return new LoginAction(source);
        }

        @Override
        public LoginAction[] newArray(int size) {
            return new LoginAction[size];
        }
    };

    public String getLogin() {
        return login;
    }

    public String getPassword() {
        return password;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.login);
        dest.writeString(this.password);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Checks only for null. Callers should run it before the constructor, which would throw on a
     * null login.
     */
    public static boolean verify(String login, String password) {
        return login != null && password != null;
    }
}
