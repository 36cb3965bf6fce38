/*
 * Builds the request that fetches a shared project by its share token, storing the token as the
 * body rather than in a field of its own. getToken reads it back from the body, so its result
 * after unparceling depends on the superclass carrying the body through.
 */
package com.zenbefen.android.model.protocol.action.project;

import android.os.Parcel;

import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.protocol.Action;

public class GetSharedProjectAction extends ServerAction {

    public GetSharedProjectAction(String token) {
        super(Action.GET_SHARED_PROJECT);
        setBody(token);
    }

    private GetSharedProjectAction(Parcel in) {
        super(in);
    }

    public String getToken() {
        return getBody();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<GetSharedProjectAction> CREATOR = new Creator<GetSharedProjectAction>() {
        @Override
        public GetSharedProjectAction createFromParcel(Parcel source) {
            return new GetSharedProjectAction(source);
        }

        @Override
        public GetSharedProjectAction[] newArray(int size) {
            return new GetSharedProjectAction[size];
        }
    };

}
