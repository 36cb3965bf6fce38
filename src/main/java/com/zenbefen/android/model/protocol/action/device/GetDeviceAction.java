package com.zenbefen.android.model.protocol.action.device;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.protocol.HardwareMessage;

/**
 * Asks for one device by id, using command code 50. The reply is the device as JSON, with its meta
 * fields when withMetaFields is set. The caller does not know the project, so only the device id
 * is sent.
 */
public final class GetDeviceAction extends ServerAction {

    private final int deviceId;

    /**
     * Body is the device id and the flag, e.g. device 3 with meta fields sends "3\0true".
     */
    public GetDeviceAction(int deviceId, boolean withMetaFields) {
        super((short) 50);
        this.deviceId = deviceId;
        setBody(HardwareMessage.create(deviceId, withMetaFields));
    }

    private GetDeviceAction(Parcel in) {
        super(in);
        deviceId = in.readInt();
    }

    public int getDeviceId() {
        return deviceId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(deviceId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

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
