/*
 * Builds the request that updates a tag in the project given by dashId. The whole tag is
 * serialized to JSON with the shared Gson instance and sent with the id. Parceling carries only
 * the superclass state.
 */
package com.zenbefen.android.model.protocol.action.tag;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.Tag;
import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.HardwareMessage;
import com.zenbefen.android.model.protocol.action.ProjectServerAction;
import com.zenbefen.android.util.GsonFactory;

public class UpdateTagAction extends ProjectServerAction {

    public UpdateTagAction(int dashId, Tag tag) {
        super(dashId, Action.UPDATE_TAG);
        // The body layout is the same as CreateTagAction's, so the two requests differ only in the
        // Action code given to super.
        String tagStr = GsonFactory.getGson().toJson(tag);
        setBody(HardwareMessage.create(dashId, tagStr));
    }

    private UpdateTagAction(Parcel source) {
        super(source);
    }

    public static final Parcelable.Creator<UpdateTagAction> CREATOR = new Parcelable.Creator<UpdateTagAction>() {
        @Override
        public UpdateTagAction createFromParcel(Parcel source) {
            return new UpdateTagAction(source);
        }

        @Override
        public UpdateTagAction[] newArray(int size) {
            return new UpdateTagAction[size];
        }
    };

}
