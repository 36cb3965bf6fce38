/*
 * Builds the parcelable request that tells the server to copy a parent project's faces onto its
 * children. The constructor fixes the action code and the body. The Parcel constructor and CREATOR
 * rebuild the action after it is parcelled. The class has no fields of its own, so writing to a
 * parcel is wholly inherited from ProjectServerAction.
 */
package com.zenbefen.android.model.protocol.action.app;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.action.ProjectServerAction;

/**
 * Asks the server to copy the faces (widgets and settings) of a parent project onto the projects
 * made from it, using command code 51. A 200 reply makes the app reload the profile.
 */
public final class UpdateFacesAction extends ProjectServerAction {

    /**
     * Body is the project id as decimal text.
     */
    public UpdateFacesAction(int projectId) {
        // The project id goes both to the base class and into the body, so project 12 is kept as
        // 12 and sent as "12".
        super(projectId, Action.UPDATE_FACES);
        setBody(String.valueOf(projectId));
    }

    /**
     * Reads only what the inherited writeToParcel wrote; a new field here needs a matching
     * writeToParcel override that writes in the same order.
     */
    private UpdateFacesAction(Parcel source) {
        super(source);
    }

    /**
     * Android finds this field by its exact name when unparcelling, so it must stay public, static
     * and named CREATOR.
     */
    public static final Parcelable.Creator<UpdateFacesAction> CREATOR = new Parcelable.Creator<UpdateFacesAction>() {
        @Override
        public UpdateFacesAction createFromParcel(Parcel source) {
            return new UpdateFacesAction(source);
        }

        @Override
        public UpdateFacesAction[] newArray(int size) {
            return new UpdateFacesAction[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
