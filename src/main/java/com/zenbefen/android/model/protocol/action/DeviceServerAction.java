/*
 * Adds a device id to ProjectServerAction and carries it through a Parcel after the parent's
 * fields.
 */
package com.zenbefen.android.model.protocol.action;

import android.annotation.SuppressLint;
import android.os.Parcel;

@SuppressLint("ParcelCreator")
public class DeviceServerAction extends ProjectServerAction {
    private int deviceId;

    /**
     * The parameter order (actionId, projectId) is the reverse of super's (projectId, actionId),
     * so callers must follow this signature.
     */
    public DeviceServerAction(short actionId, int projectId, int deviceId) {
        super(projectId, actionId);

        this.deviceId = deviceId;
    }

    public DeviceServerAction(Parcel in) {
        super(in);

        deviceId = in.readInt();
    }

    protected void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    public int getDeviceId() {
        return deviceId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        // Written after super's fields, in the same order the Parcel constructor reads them.
        dest.writeInt(deviceId);
    }

}
