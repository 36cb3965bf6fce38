/*
 * Builds the request that deletes one tag, given by tagId, from the project given by dashId.
 * Unlike the create and update requests, it sends only the two ids and no serialized tag.
 */
package com.zenbefen.android.model.protocol.action.tag;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.HardwareMessage;
import com.zenbefen.android.model.protocol.action.ProjectServerAction;

public final class DeleteTagAction extends ProjectServerAction {
    public DeleteTagAction(int dashId, int tagId) {
        super(dashId, Action.DELETE_TAG);
        // The body holds just the project id and the tag id, so the tag's content is not needed to
        // delete it.
        setBody(HardwareMessage.create(dashId, tagId));
    }

    private DeleteTagAction(Parcel source) {
        super(source);
    }

    public static final Parcelable.Creator<DeleteTagAction> CREATOR = new Parcelable.Creator<DeleteTagAction>() {
        @Override
        public DeleteTagAction createFromParcel(Parcel source) {
            return new DeleteTagAction(source);
        }

        @Override
        public DeleteTagAction[] newArray(int size) {
            return new DeleteTagAction[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes nothing after the superclass data, which keeps it in step with the Parcel
        // constructor, since that reads nothing extra either.
        super.writeToParcel(dest, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
