/*
 * Wraps an already-prefixed hardware body in a FORWARD_HARDWARE action for the server. Unlike
 * ForwardAction, it takes no action id of its own and leaves the body untouched.
 */
package com.zenbefen.android.model.protocol.action;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.protocol.Action;

/**
 * Passes a hardware message (action 20) received over a local Bluetooth or BLE link on to the
 * server, using command code 65, so the server keeps the pin values in step. The local readers
 * already put the project and device pair in front of the body, so it is sent as it is. Replies
 * are not awaited: the registry never records this action and its replies are dropped.
 */
public final class ForwardHardwareAction extends DeviceServerAction {

    public ForwardHardwareAction(int projectId, int deviceId, String hardwareBody) {
        super(Action.FORWARD_HARDWARE, projectId, deviceId);
        // The body is set unchanged, so the caller must supply it already prefixed with the
        // project and device pair.
        setBody(hardwareBody);
    }

    /**
     * Parcel restore comes from DeviceServerAction alone, because this class holds no extra
     * fields.
     */
    private ForwardHardwareAction(Parcel in) {
        super(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<ForwardHardwareAction> CREATOR = new Parcelable.Creator<ForwardHardwareAction>() {
        @Override
        public ForwardHardwareAction createFromParcel(Parcel source) {
            return new ForwardHardwareAction(source);
        }

        @Override
        public ForwardHardwareAction[] newArray(int size) {
            return new ForwardHardwareAction[size];
        }
    };

}
