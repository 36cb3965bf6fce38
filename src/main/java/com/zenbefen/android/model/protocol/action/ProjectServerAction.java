/*
 * Adds a project id to ServerAction and parcels it after the parent's fields; subclasses append
 * their own fields after it in turn.
 */
package com.zenbefen.android.model.protocol.action;

import android.annotation.SuppressLint;
import android.os.Parcel;

import com.zenbefen.android.model.ServerAction;

/**
 * This class has no CREATOR of its own, so the lint warning about it is suppressed.
 */
@SuppressLint("ParcelCreator")
public class ProjectServerAction extends ServerAction {
    private int projectId;

    public ProjectServerAction(int projectId, short actionId) {
        super(actionId);

        this.projectId = projectId;
    }

    protected ProjectServerAction(Parcel in) {
        super(in);

        // Must read in the same position writeToParcel writes, which is right after ServerAction's
        // fields.
        projectId = in.readInt();
    }

    protected void setProjectId(int projectId) {
        this.projectId = projectId;
    }

    public int getProjectId() {
        return projectId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        dest.writeInt(projectId);
    }
}
