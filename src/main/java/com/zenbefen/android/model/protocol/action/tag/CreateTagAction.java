/*
 * Builds the request that creates a tag in the project given by dashId. The tag is serialized to
 * JSON with the shared Gson instance and packed into the body together with the id. Parceling
 * carries only the state that ProjectServerAction keeps.
 */
package com.zenbefen.android.model.protocol.action.tag;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.Tag;
import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.HardwareMessage;
import com.zenbefen.android.model.protocol.action.ProjectServerAction;
import com.zenbefen.android.util.GsonFactory;

public class CreateTagAction extends ProjectServerAction {

    public CreateTagAction(int dashId, Tag tag) {
        super(dashId, Action.CREATE_TAG);
        // Gson turns the Tag into a JSON string, and that string is what travels in the body
        // rather than the object itself.
        String tagStr = GsonFactory.getGson().toJson(tag);
        setBody(HardwareMessage.create(dashId, tagStr));
    }

    /**
     * Reads nothing beyond the superclass data, because this class adds no fields of its own to
     * the parcel.
     */
    private CreateTagAction(Parcel source) {
        super(source);
    }

    public static final Parcelable.Creator<CreateTagAction> CREATOR = new Parcelable.Creator<CreateTagAction>() {
        @Override
        public CreateTagAction createFromParcel(Parcel source) {
            return new CreateTagAction(source);
        }

        @Override
        public CreateTagAction[] newArray(int size) {
            return new CreateTagAction[size];
        }
    };

}
