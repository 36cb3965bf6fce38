/*
 * Builds the request to refresh a project's share token, sending the decimal project id as the
 * body, so id 3 becomes "3". It adds no fields, so the parceled form is only superclass state,
 * rebuilt through CREATOR and the protected Parcel constructor.
 */
package com.zenbefen.android.model.protocol.action.project;

import android.os.Parcel;

import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.action.ProjectServerAction;

public final class RefreshShareTokenAction extends ProjectServerAction {

    public RefreshShareTokenAction(int projectId) {
        super(projectId, Action.REFRESH_SHARE_TOKEN);
        setBody(String.valueOf(projectId));
    }

    protected RefreshShareTokenAction(Parcel in) {
        super(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<RefreshShareTokenAction> CREATOR = new Creator<RefreshShareTokenAction>() {
        @Override
        public RefreshShareTokenAction createFromParcel(Parcel source) {
            return new RefreshShareTokenAction(source);
        }

        @Override
        public RefreshShareTokenAction[] newArray(int size) {
            return new RefreshShareTokenAction[size];
        }
    };

}
