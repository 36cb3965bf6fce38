/*
 * Builds the request that saves meta field values of a device, either one field or all at once.
 * Each constructor builds the body straight away with the shared Gson. The device id and meta
 * field id are kept as fields so a reply can be matched to the request. They are parcelled after
 * the base class state in a fixed order, and a meta field id of -1 marks the bulk form.
 */
package com.zenbefen.android.model.protocol.action.device;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.device.MetaField;
import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.HardwareMessage;
import com.zenbefen.android.util.GsonFactory;

/**
 * Sends one or several meta fields of a device, using command code 11. The body is the device id
 * followed by the field as a JSON object, or by all fields as a JSON array.
 */
public final class UpdateDeviceMetaFieldAction extends ServerAction {

    private final int deviceId;
    /**
     * -1 when several fields are sent at once.
     */
    private final int metaFieldId;

    public UpdateDeviceMetaFieldAction(int deviceId, MetaField metaField) {
        super(Action.UPDATE_DEVICE_METAFIELD);
        this.deviceId = deviceId;
        // A null metaField throws NullPointerException here, before any body is built.
        this.metaFieldId = metaField.getId();
        // The single field is sent as a JSON object; device 3 with one field sends "3", then the
        // separator, then that field's JSON.
        setBody(HardwareMessage.create(deviceId, GsonFactory.getGson().toJson(metaField)));
    }

    public UpdateDeviceMetaFieldAction(int deviceId, MetaField[] metaFields) {
        super(Action.UPDATE_DEVICE_METAFIELD);
        this.deviceId = deviceId;
        // No single field id fits a bulk send, so -1 stands for all of them; anyone reading the id
        // back cannot tell from it which field changed.
        this.metaFieldId = -1;
        // The array is serialised as a JSON array, so the server sees every field in one message.
        setBody(HardwareMessage.create(deviceId, GsonFactory.getGson().toJson(metaFields)));
    }

    /**
     * Reads the device id and then the meta field id, in writeToParcel's order.
     */
    private UpdateDeviceMetaFieldAction(Parcel in) {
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
        // Base class state first, then the two ints, matching the Parcel constructor.
        super.writeToParcel(dest, flags);
        dest.writeInt(deviceId);
        dest.writeInt(metaFieldId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Unparcelling finds this field by name.
     */
    public static final Parcelable.Creator<UpdateDeviceMetaFieldAction> CREATOR = new Parcelable.Creator<UpdateDeviceMetaFieldAction>() {
        @Override
        public UpdateDeviceMetaFieldAction createFromParcel(Parcel source) {
            return new UpdateDeviceMetaFieldAction(source);
        }

        @Override
        public UpdateDeviceMetaFieldAction[] newArray(int size) {
            return new UpdateDeviceMetaFieldAction[size];
        }
    };

}
