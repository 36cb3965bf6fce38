/*
 * Builds a server-bound action that wraps a message from a local hardware link. The constructor
 * keeps the given action id and rewrites the body with the target pair, while the parcel
 * constructor restores the action through DeviceServerAction.
 */
package com.zenbefen.android.model.protocol.action;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.protocol.HardwareMessage;

/**
 * Passes a message that hardware sent over a local Bluetooth or BLE link (tweet, email or push,
 * action ids 12 to 14) on to the server, which does the actual work. The action id is kept, and
 * the body gets the project and device pair in front, e.g. "5-3\0to\0subject\0text".
 */
public final class ForwardAction extends DeviceServerAction {

    public ForwardAction(short actionId, int projectId, int deviceId, String body) {
        super(actionId, projectId, deviceId);
        // The target pair uses the same ids passed to super, so the body prefix always matches the
        // ids this action holds.
        setBody(HardwareMessage.create(HardwareMessage.createTargetPair(projectId, deviceId), body));
    }

    /**
     * Restores only what DeviceServerAction wrote, because this class adds no parcel fields.
     */
    private ForwardAction(Parcel in) {
        super(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<ForwardAction> CREATOR = new Parcelable.Creator<ForwardAction>() {
        @Override
        public ForwardAction createFromParcel(Parcel source) {
            return new ForwardAction(source);
        }

        @Override
        public ForwardAction[] newArray(int size) {
            return new ForwardAction[size];
        }
    };

}
