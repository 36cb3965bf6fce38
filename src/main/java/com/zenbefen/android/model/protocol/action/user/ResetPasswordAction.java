/*
 * Builds the three requests of a password reset: start with an email and a client id, verify with
 * a code, and reset with a token and a new password. Each factory tags its body with a step word
 * and records a matching step constant, which is parceled and read back through getType. The
 * constructor is private, so only the factories create instances.
 */
package com.zenbefen.android.model.protocol.action.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.HardwareMessage;
import com.zenbefen.android.util.PasswordHasher;

public class ResetPasswordAction extends ServerAction {

    /**
     * Step values stored in type; START 0, VERIFY 1 and RESET 2 match the start, verify and reset
     * factories.
     */
    public static final int START = 0;
    public static final int VERIFY = 1;
    public static final int RESET = 2;

    private final int type;

    private ResetPasswordAction(String body, int type) {
        super(Action.RESET_PASSWORD);
        this.type = type;
        setBody(body);
    }

    private ResetPasswordAction(Parcel source) {
        super(source);
        this.type = source.readInt();
    }

    public static final Parcelable.Creator<ResetPasswordAction> CREATOR = new Parcelable.Creator<ResetPasswordAction>() {
        @Override
        public ResetPasswordAction createFromParcel(Parcel source) {
            return new ResetPasswordAction(source);
        }

        @Override
        public ResetPasswordAction[] newArray(int size) {
            return new ResetPasswordAction[size];
        }
    };

    public static ResetPasswordAction start(String email, String clientId) {
        email = email.toLowerCase().trim();
        return new ResetPasswordAction(HardwareMessage.create("start", email, clientId), START);
    }

    public static ResetPasswordAction verify(String code) {
        return new ResetPasswordAction(HardwareMessage.create("verify", code), VERIFY);
    }

    public static ResetPasswordAction reset(String token, String email, String password) {
        email = email.toLowerCase().trim();
        // Hashed with the normalized email as the second argument, the same recipe LoginAction
        // applies to its login, so the new hash matches a later login with that email. The email
        // itself is not sent in this body, only the token and the hash.
        password = PasswordHasher.hash(password, email);
        return new ResetPasswordAction(HardwareMessage.create("reset", token, password), RESET);
    }

    public int getType() {
        return type;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(type);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
