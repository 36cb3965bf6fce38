/*
 * Builds the request that turns sharing on or off for a project. It has no extra fields, so
 * parceling is left to the superclass.
 */
package com.zenbefen.android.model.protocol.action.project;

import android.os.Parcel;

import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.action.ProjectServerAction;

public final class ProjectShareAction extends ProjectServerAction {

    public ProjectShareAction(int projectId, boolean shared) {
        super(projectId, Action.SHARING);
        // The body is the project id, a NUL character as separator, then "on" or "off"; id 7 with
        // shared set to true gives "7\0on".
        setBody(String.format("%s%c%s", projectId, '\0', (shared) ? "on" : "off"));
    }

    protected ProjectShareAction(Parcel in) {
        super(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ProjectShareAction> CREATOR = new Creator<ProjectShareAction>() {
        @Override
        public ProjectShareAction createFromParcel(Parcel source) {
            return new ProjectShareAction(source);
        }

        @Override
        public ProjectShareAction[] newArray(int size) {
            return new ProjectShareAction[size];
        }
    };

}
