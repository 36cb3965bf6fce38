/*
 * Builds the request to sync a project, optionally for one device, and keeps the device id so that
 * it survives parceling. The body encodes the choice: either the project id alone, or the project
 * id and device id joined by a hyphen.
 */
package com.zenbefen.android.model.protocol.action.project;

import android.os.Parcel;

import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.action.ProjectServerAction;

public final class SyncAction extends ProjectServerAction {

    private final int deviceId;

    public SyncAction(int projectId) {
        super(projectId, Action.SYNC);
        // -1 marks the project-only form; it is parceled like any other value.
        this.deviceId = -1;

        setBody(String.valueOf(projectId));
    }

    public SyncAction(int projectId, int deviceId) {
        super(projectId, Action.SYNC);
        this.deviceId = deviceId;

        // For project 12 and device 3 the body is "12-3".
        setBody(projectId + "-" + deviceId);
    }

    private SyncAction(Parcel in) {
        super(in);
        this.deviceId = in.readInt();
    }

    public int getDeviceId() {
        return deviceId;
    }

    /**
     * deviceId is not compared, so two syncs of the same project with different device ids are
     * equal; hashCode leaves it out too, which keeps the two methods consistent.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        SyncAction that = (SyncAction) o;

        return getProjectId() == that.getProjectId();

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + getProjectId();
        return result;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeInt(deviceId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SyncAction> CREATOR = new Creator<SyncAction>() {
        @Override
        public SyncAction createFromParcel(Parcel source) {
            return new SyncAction(source);
        }

        @Override
        public SyncAction[] newArray(int size) {
            return new SyncAction[size];
        }
    };

}
