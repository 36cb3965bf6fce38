/*
 * Builds the request that creates a project on the server, passing the project id to the
 * superclass and using the project's JSON from the shared Gson instance as the body. The second
 * constructor can instead wrap that JSON, behind a "no_token" marker, in a HardwareMessage body.
 * No fields are added, so parceling is all superclass state.
 */
package com.zenbefen.android.model.protocol.action.project;

import android.os.Parcel;

import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.HardwareMessage;
import com.zenbefen.android.model.protocol.action.ProjectServerAction;
import com.zenbefen.android.util.GsonFactory;
import com.google.gson.Gson;

public final class CreateProjectAction extends ProjectServerAction {

    public CreateProjectAction(Project project) {
        super(project.getId(), Action.CREATE_PROJECT);

        Gson gson = GsonFactory.getGson();
        setBody(gson.toJson(project));
    }

    public CreateProjectAction(Project project, boolean withoutToken) {
        super(project.getId(), Action.CREATE_PROJECT);

        Gson gson = GsonFactory.getGson();

        // True gives a two-element array with the "no_token" marker first and the JSON second;
        // false produces the same body as the one-argument constructor.
        if (withoutToken) {
            setBody(HardwareMessage.create(new String[]{ "no_token", gson.toJson(project)}));
        } else {
            setBody(gson.toJson(project));
        }
    }

    private CreateProjectAction(Parcel in) {
        super(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CreateProjectAction> CREATOR = new Creator<CreateProjectAction>() {
        @Override
        public CreateProjectAction createFromParcel(Parcel source) {
            return new CreateProjectAction(source);
        }

        @Override
        public CreateProjectAction[] newArray(int size) {
            return new CreateProjectAction[size];
        }
    };

}
