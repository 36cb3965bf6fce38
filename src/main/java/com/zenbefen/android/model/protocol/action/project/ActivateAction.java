/*
 * Builds the request to activate one project, passing the id to the superclass and also as the
 * decimal text body, so id 5 sends "5". It has no fields of its own, so parceling is left to the
 * superclass and CREATOR just calls the private Parcel constructor.
 */
package com.zenbefen.android.model.protocol.action.project;

import android.os.Parcel;

import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.action.ProjectServerAction;

public final class ActivateAction extends ProjectServerAction {

    public ActivateAction(int projectId) {
        super(projectId, Action.ACTIVATE_PROJECT);
        setBody(String.valueOf(projectId));
    }

    private ActivateAction(Parcel in) {
        super(in);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The exact class check keeps a different action type with the same project id from
        // comparing equal.
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        ActivateAction that = (ActivateAction) o;

        return getProjectId() == that.getProjectId();

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + getProjectId();
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ActivateAction> CREATOR = new Creator<ActivateAction>() {
        @Override
        public ActivateAction createFromParcel(Parcel source) {
            return new ActivateAction(source);
        }

        @Override
        public ActivateAction[] newArray(int size) {
            return new ActivateAction[size];
        }
    };

}
