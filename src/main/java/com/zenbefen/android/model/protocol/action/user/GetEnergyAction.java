/*
 * Builds the request for the account's energy balance. It has no ids and no body, so the
 * constructor sets only the action code and parcelling is fully inherited. The balance comes back
 * in GetEnergyResponse.
 */
package com.zenbefen.android.model.protocol.action.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.protocol.Action;

/**
 * Asks for the energy balance of the account, using command code 36 with no body. The reply body
 * is the balance as decimal text.
 */
public final class GetEnergyAction extends ServerAction {

    public GetEnergyAction() {
        // There is no setBody call, so the body stays whatever ServerAction starts it as.
        super(Action.GET_ENERGY);
    }

    /**
     * There is nothing but base class state to restore.
     */
    private GetEnergyAction(Parcel source) {
        super(source);
    }

    public static final Parcelable.Creator<GetEnergyAction> CREATOR = new Parcelable.Creator<GetEnergyAction>() {
        @Override
        public GetEnergyAction createFromParcel(Parcel source) {
            return new GetEnergyAction(source);
        }

        @Override
        public GetEnergyAction[] newArray(int size) {
            return new GetEnergyAction[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
