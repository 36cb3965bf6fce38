/*
 * Builds the account registration request, normalizing the login and hashing the password the same
 * way LoginAction does, so credentials registered here produce the same values a later login
 * sends. The body carries the login, the hash and the target server, but no platform or version
 * fields as login has. The login and hash are stored, exposed by getters and parceled.
 */
package com.zenbefen.android.model.protocol.action.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.HardwareMessage;
import com.zenbefen.android.util.PasswordHasher;

public final class RegisterAction extends ServerAction {

    private String login;
    private String password;

    public RegisterAction(String login, String password, String server) {
        super(Action.REGISTER);
        this.login = login.toLowerCase().trim();
        this.password = PasswordHasher.hash(password, this.login);

        setBody(HardwareMessage.create(this.login, this.password, server));
    }

    private RegisterAction(Parcel source) {
        super(source);
        // Read in the order writeToParcel writes them: the login, then the password hash.
        login = source.readString();
        password = source.readString();
    }

    public static final Parcelable.Creator<RegisterAction> CREATOR = new Parcelable.Creator<RegisterAction>() {
        @Override
        public RegisterAction createFromParcel(Parcel source) {
            return new RegisterAction(source);
        }

        @Override
        public RegisterAction[] newArray(int size) {
            return new RegisterAction[size];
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
}
