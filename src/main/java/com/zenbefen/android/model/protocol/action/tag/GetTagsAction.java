/*
 * Builds the request for a dashboard's tag list and reuses ProjectServerAction to hold the id. The
 * reply is built as GetTagsResponse. Parcelling is inherited, so only base class state is read
 * back.
 */
package com.zenbefen.android.model.protocol.action.tag;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.action.ProjectServerAction;

/**
 * Asks for every tag of dashboard dashId, using command code 49. The reply is a JSON array of
 * tags.
 */
public final class GetTagsAction extends ProjectServerAction {

    /**
     * Body is the dashboard id as decimal text.
     */
    public GetTagsAction(int dashId) {
        // The dashboard id fills the project id slot of the base class and is also the whole body,
        // so 9 sends "9".
        super(dashId, Action.GET_TAGS);
        setBody(String.valueOf(dashId));
    }

    private GetTagsAction(Parcel source) {
        super(source);
    }

    /**
     * Android finds this field by name when unparcelling.
     */
    public static final Parcelable.Creator<GetTagsAction> CREATOR = new Parcelable.Creator<GetTagsAction>() {
        @Override
        public GetTagsAction createFromParcel(Parcel source) {
            return new GetTagsAction(source);
        }

        @Override
        public GetTagsAction[] newArray(int size) {
            return new GetTagsAction[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
