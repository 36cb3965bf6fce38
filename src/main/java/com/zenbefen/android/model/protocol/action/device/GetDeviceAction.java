/*
 * Builds the request for one device and keeps two values for the reply handler: the device id and
 * whether the local copy should be overwritten. The constructor sets both of them and the body.
 * writeToParcel and the Parcel constructor carry both after the base class state, in the same
 * order.
 */
package com.zenbefen.android.model.protocol.action.device;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.protocol.Action;

/**
 * Asks for one device by id, using command code 50. The reply is the device as JSON, meta fields
 * included. The caller does not know the project, so only the device id is sent.
 */
public final class GetDeviceAction extends ServerAction {

    private final int deviceId;
    /**
     * When set, the reply also replaces the state and meta fields of the local copy of the device.
     */
    private final boolean updateLocalDevice;

    /**
     * Body is the device id as decimal text, e.g. 3 sends "3".
     */
    public GetDeviceAction(int deviceId, boolean updateLocalDevice) {
        // Unlike the project actions, this one hands the base class only the action code and no
        // id.
        super(Action.MOBILE_GET_DEVICE);
        this.deviceId = deviceId;
        this.updateLocalDevice = updateLocalDevice;
        setBody(String.valueOf(deviceId));
    }

    /**
     * Must read in the order writeToParcel writes: base state, then device id, then the flag.
     */
    private GetDeviceAction(Parcel in) {
        super(in);
        deviceId = in.readInt();
        // The flag travels as an int; 1 reads back as true, and any other value, including 0,
        // reads back as false.
        updateLocalDevice = in.readInt() == 1;
    }

    public int getDeviceId() {
        return deviceId;
    }

    public boolean isUpdateLocalDevice() {
        return updateLocalDevice;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Base state goes first because the Parcel constructor calls super(in) before reading the
        // two ints; swapping the two writes would swap the id and the flag on the other side.
        super.writeToParcel(dest, flags);
        dest.writeInt(deviceId);
        dest.writeInt(updateLocalDevice ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Unparcelling finds this field by name, so it must stay public, static and named CREATOR.
     */
    public static final Parcelable.Creator<GetDeviceAction> CREATOR = new Parcelable.Creator<GetDeviceAction>() {
        @Override
        public GetDeviceAction createFromParcel(Parcel source) {
            return new GetDeviceAction(source);
        }

        @Override
        public GetDeviceAction[] newArray(int size) {
            return new GetDeviceAction[size];
        }
    };

}
