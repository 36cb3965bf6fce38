/*
 * Builds the request for a project's share token, sending the decimal project id as the body. No
 * fields are added here, so parceling is handled by the superclass. The Parcel constructor is
 * protected, and CREATOR calls it to rebuild instances.
 */
package com.zenbefen.android.model.protocol.action.project;

import android.os.Parcel;

import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.action.ProjectServerAction;

public final class GetShareTokenAction extends ProjectServerAction {

    public GetShareTokenAction(int projectId) {
        super(projectId, Action.GET_SHARE_TOKEN);
        setBody(String.valueOf(projectId));
    }

    protected GetShareTokenAction(Parcel in) {
        super(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<GetShareTokenAction> CREATOR = new Creator<GetShareTokenAction>() {
        @Override
        public GetShareTokenAction createFromParcel(Parcel source) {
            return new GetShareTokenAction(source);
        }

        @Override
        public GetShareTokenAction[] newArray(int size) {
            return new GetShareTokenAction[size];
        }
    };

}
