/*
 * Builds the request for the user's profile, with an action code naming a gzipped profile. One
 * constructor targets a single project id and sends it as text. The other passes -1 and sets no
 * body.
 */
package com.zenbefen.android.model.protocol.action.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.action.ProjectServerAction;

public final class LoadProfileAction extends ProjectServerAction {

    public LoadProfileAction() {
        // No body is set in this form; only the -1 id and the action code are given to the
        // superclass.
        super(-1, Action.LOAD_GZIPPED_PROFILE);
    }

    public LoadProfileAction(int dashId) {
        super(dashId, Action.LOAD_GZIPPED_PROFILE);
        // The id is sent as its decimal text; for example, dashId 42 becomes the body "42".
        setBody(String.valueOf(dashId));
    }

    private LoadProfileAction(Parcel source) {
        super(source);
    }

    public static final Parcelable.Creator<LoadProfileAction> CREATOR = new Parcelable.Creator<LoadProfileAction>() {
        @Override
        public LoadProfileAction createFromParcel(Parcel source) {
            return new LoadProfileAction(source);
        }

        @Override
        public LoadProfileAction[] newArray(int size) {
            return new LoadProfileAction[size];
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
