/*
 * Builds the request that looks a project up by token. It extends ServerAction directly, so no
 * project id is involved, and the token itself is the whole body. No fields are added, so the
 * parceled form is just the superclass state.
 */
package com.zenbefen.android.model.protocol.action.project;

import android.os.Parcel;

import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.protocol.Action;

public final class GetProjectByTokenAction extends ServerAction {

    public GetProjectByTokenAction(String token) {
        super(Action.GET_PROJECT_BY_TOKEN);
        setBody(token);
    }

    private GetProjectByTokenAction(Parcel in) {
        super(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<GetProjectByTokenAction> CREATOR = new Creator<GetProjectByTokenAction>() {
        @Override
        public GetProjectByTokenAction createFromParcel(Parcel source) {
            return new GetProjectByTokenAction(source);
        }

        @Override
        public GetProjectByTokenAction[] newArray(int size) {
            return new GetProjectByTokenAction[size];
        }
    };

}
