/*
 * Builds the request for a new device token. The ids are held by DeviceServerAction and repeated
 * in the body. The reply body carries the token. Parcelling is inherited, so the Parcel
 * constructor and CREATOR only restore base class state.
 */
package com.zenbefen.android.model.protocol.action.device;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.HardwareMessage;
import com.zenbefen.android.model.protocol.action.DeviceServerAction;

/**
 * Asks the server for a new auth token of a device, using command code 9. The reply body is the
 * token.
 */
public final class RefreshTokenAction extends DeviceServerAction {

    /**
     * Body is the project id and the device id, e.g. "5\03".
     */
    public RefreshTokenAction(int projectId, int deviceId) {
        // Both ids go to the base class so the action carries them apart from the body text.
        super(Action.REFRESH_TOKEN, projectId, deviceId);
        // The body lists the project id and then the device id; project 5 and device 3 give the
        // form in the comment above.
        setBody(HardwareMessage.create(projectId, deviceId));
    }

    private RefreshTokenAction(Parcel in) {
        super(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Looked up by name on unparcelling.
     */
    public static final Parcelable.Creator<RefreshTokenAction> CREATOR = new Parcelable.Creator<RefreshTokenAction>() {
        @Override
        public RefreshTokenAction createFromParcel(Parcel source) {
            return new RefreshTokenAction(source);
        }

        @Override
        public RefreshTokenAction[] newArray(int size) {
            return new RefreshTokenAction[size];
        }
    };

}
