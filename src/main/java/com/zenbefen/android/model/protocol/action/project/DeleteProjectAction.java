/*
 * Builds the request to delete one project, sent as the decimal project id, so 42 becomes "42". It
 * extends RetryProjectServerAction rather than ProjectServerAction and adds no fields, so
 * everything else, including parceling, comes from that superclass.
 */
package com.zenbefen.android.model.protocol.action.project;

import android.os.Parcel;

import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.action.RetryProjectServerAction;

public final class DeleteProjectAction extends RetryProjectServerAction {

    public DeleteProjectAction(int projectId) {
        super(projectId, Action.DELETE_PROJECT);

        setBody(String.valueOf(projectId));
    }

    private DeleteProjectAction(Parcel in) {
        super(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DeleteProjectAction> CREATOR = new Creator<DeleteProjectAction>() {
        @Override
        public DeleteProjectAction createFromParcel(Parcel source) {
            return new DeleteProjectAction(source);
        }

        @Override
        public DeleteProjectAction[] newArray(int size) {
            return new DeleteProjectAction[size];
        }
    };

}
