/*
 * Builds the request that saves a whole project, with the project's JSON from the shared Gson
 * instance as the body. It extends RetryProjectServerAction and adds no fields, so parceling is
 * superclass state.
 */
package com.zenbefen.android.model.protocol.action.project;

import android.os.Parcel;

import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.action.RetryProjectServerAction;
import com.zenbefen.android.util.GsonFactory;
import com.google.gson.Gson;

public final class SaveProjectAction extends RetryProjectServerAction {

    public SaveProjectAction(Project project) {
        super(project.getId(), Action.SAVE_PROJECT);
        // The timestamp is set before serialization so that the JSON carries the new time; this is
        // called on the caller's Project object itself.
        project.setUpdatedAt(System.currentTimeMillis());

        Gson gson = GsonFactory.getGson();
        setBody(gson.toJson(project));
    }

    private SaveProjectAction(Parcel in) {
        super(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SaveProjectAction> CREATOR = new Creator<SaveProjectAction>() {
        @Override
        public SaveProjectAction createFromParcel(Parcel source) {
            return new SaveProjectAction(source);
        }

        @Override
        public SaveProjectAction[] newArray(int size) {
            return new SaveProjectAction[size];
        }
    };

}
