/*
 * Builds the request that saves an edited device. The device's own id goes to the base class. Its
 * JSON, made by the shared Gson, follows the project id in the body. The Device object is not
 * stored, so parcelling restores only base class state.
 */
package com.zenbefen.android.model.protocol.action.device;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.Device;
import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.HardwareMessage;
import com.zenbefen.android.model.protocol.action.DeviceServerAction;
import com.zenbefen.android.util.GsonFactory;

/**
 * Sends a changed device of a project, using command code 43. The reply is the device as stored
 * by the server.
 */
public final class UpdateDeviceAction extends DeviceServerAction {

    /**
     * Body is the project id and the device as JSON, like the tag actions. A null device throws
     * NullPointerException.
     */
    public UpdateDeviceAction(int projectId, Device device) {
        // The device id is read from the object rather than passed in, so a device with no id set
        // yet sends whatever getId returns.
        super(Action.UPDATE_DEVICE, projectId, device.getId());
        // Serialised at construction, so edits made to the device afterwards are not part of the
        // request.
        setBody(HardwareMessage.create(projectId, GsonFactory.getGson().toJson(device)));
    }

    /**
     * There is nothing beyond the base class state to read.
     */
    private UpdateDeviceAction(Parcel in) {
        super(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this field by name.
     */
    public static final Parcelable.Creator<UpdateDeviceAction> CREATOR = new Parcelable.Creator<UpdateDeviceAction>() {
        @Override
        public UpdateDeviceAction createFromParcel(Parcel source) {
            return new UpdateDeviceAction(source);
        }

        @Override
        public UpdateDeviceAction[] newArray(int size) {
            return new UpdateDeviceAction[size];
        }
    };

}
