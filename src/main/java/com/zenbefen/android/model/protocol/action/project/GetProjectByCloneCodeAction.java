/*
 * Builds the lookup of a project by clone code. The code string is the whole body, and no ids are
 * stored. Parcelling is handled entirely by ServerAction. The reply is built as
 * GetProjectByCloneCodeResponse under the same action code.
 */
package com.zenbefen.android.model.protocol.action.project;

import android.os.Parcel;

import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.protocol.Action;

/**
 * Asks for the project behind a scanned clone code (action 63). Like GetProjectByTokenAction it is
 * not tied to a project id: the body is the raw code.
 */
public final class GetProjectByCloneCodeAction extends ServerAction {

    public GetProjectByCloneCodeAction(String cloneCode) {
        super(Action.GET_PROJECT_BY_CLONE_CODE);
        // The code is sent as given; nothing here trims or checks it.
        setBody(cloneCode);
    }

    private GetProjectByCloneCodeAction(Parcel in) {
        super(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Creator here is the nested Parcelable.Creator, reached through the inherited type without an
     * import; the field must still be public, static and named CREATOR.
     */
    public static final Creator<GetProjectByCloneCodeAction> CREATOR = new Creator<GetProjectByCloneCodeAction>() {
        @Override
        public GetProjectByCloneCodeAction createFromParcel(Parcel source) {
            return new GetProjectByCloneCodeAction(source);
        }

        @Override
        public GetProjectByCloneCodeAction[] newArray(int size) {
            return new GetProjectByCloneCodeAction[size];
        }
    };

}
