/*
 * Builds the request for the devices that a reference meta field can point to. It keeps the device
 * id and the meta field id so the reply can be matched to that field. Both ids go into the body
 * and are parcelled after the base class state. No project id is involved.
 */
package com.zenbefen.android.model.protocol.action.device;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.HardwareMessage;

/**
 * Asks for the devices a device reference meta field may point at, using command code 130. The
 * reply is a JSON array of devices.
 */
public final class GetDeviceReferenceMetaFieldAction extends ServerAction {

    private final int deviceId;
    private final int metaFieldId;

    /**
     * Body is the device id and the meta field id, e.g. "3\07".
     */
    public GetDeviceReferenceMetaFieldAction(int deviceId, int metaFieldId) {
        // Only the action code goes to the base class; both ids are kept in this class's own
        // fields.
        super(Action.MOBILE_GET_DEVICES_BY_REFERENCE_METAFIELD);
        this.deviceId = deviceId;
        this.metaFieldId = metaFieldId;
        // The argument order is device first, meta field second; device 3 and field 7 give the
        // body in the comment above, and swapping them would send the field id as the device id.
        setBody(HardwareMessage.create(deviceId, metaFieldId));
    }

    /**
     * Reads the device id and then the meta field id, as writeToParcel writes them; since both are
     * ints, a mismatch would swap them silently.
     */
    private GetDeviceReferenceMetaFieldAction(Parcel in) {
        super(in);
        deviceId = in.readInt();
        metaFieldId = in.readInt();
    }

    public int getDeviceId() {
        return deviceId;
    }

    public int getMetaFieldId() {
        return metaFieldId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Base class state goes first, matching super(in) in the Parcel constructor.
        super.writeToParcel(dest, flags);
        dest.writeInt(deviceId);
        dest.writeInt(metaFieldId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this field by name when it unparcels the action.
     */
    public static final Parcelable.Creator<GetDeviceReferenceMetaFieldAction> CREATOR = new Parcelable.Creator<GetDeviceReferenceMetaFieldAction>() {
        @Override
        public GetDeviceReferenceMetaFieldAction createFromParcel(Parcel source) {
            return new GetDeviceReferenceMetaFieldAction(source);
        }

        @Override
        public GetDeviceReferenceMetaFieldAction[] newArray(int size) {
            return new GetDeviceReferenceMetaFieldAction[size];
        }
    };

}
