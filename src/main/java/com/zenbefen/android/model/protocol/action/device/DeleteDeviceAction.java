/*
 * Builds the request that removes a device from a project. The ids go to DeviceServerAction and
 * into the body. The Parcel constructor and CREATOR restore the action after parcelling. All state
 * lives in the base class, so this class has nothing extra to write or read.
 */
package com.zenbefen.android.model.protocol.action.device;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.HardwareMessage;
import com.zenbefen.android.model.protocol.action.DeviceServerAction;

/**
 * Deletes one device of a project, using command code 44.
 */
public final class DeleteDeviceAction extends DeviceServerAction {

    /**
     * Body is the project id and the device id, e.g. "5\03".
     */
    public DeleteDeviceAction(int projectId, int deviceId) {
        // The base class keeps both ids, and the body repeats them through HardwareMessage in
        // project, device order; swapping the arguments would name the wrong device.
        super(Action.DELETE_DEVICE, projectId, deviceId);
        setBody(HardwareMessage.create(projectId, deviceId));
    }

    /**
     * Restores only the base class state, matching the inherited writeToParcel.
     */
    private DeleteDeviceAction(Parcel in) {
        super(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Looked up by name when unparcelling; each slot of a new array starts null.
     */
    public static final Parcelable.Creator<DeleteDeviceAction> CREATOR = new Parcelable.Creator<DeleteDeviceAction>() {
        @Override
        public DeleteDeviceAction createFromParcel(Parcel source) {
            return new DeleteDeviceAction(source);
        }

        @Override
        public DeleteDeviceAction[] newArray(int size) {
            return new DeleteDeviceAction[size];
        }
    };

}
