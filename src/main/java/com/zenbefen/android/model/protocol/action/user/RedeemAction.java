/*
 * Builds a redeem request whose body is the given token string as is. The token is not kept in a
 * field, so parceling carries only the superclass state.
 */
package com.zenbefen.android.model.protocol.action.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.protocol.Action;

public class RedeemAction extends ServerAction {

    public RedeemAction(String token) {
        super(Action.REDEEM);
        // The token becomes the entire body, unlike the requests that combine several values.
        setBody(token);
    }

    private RedeemAction(Parcel source) {
        super(source);
    }

    public static final Parcelable.Creator<RedeemAction> CREATOR = new Parcelable.Creator<RedeemAction>() {
        @Override
        public RedeemAction createFromParcel(Parcel source) {
            return new RedeemAction(source);
        }

        @Override
        public RedeemAction[] newArray(int size) {
            return new RedeemAction[size];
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
}
