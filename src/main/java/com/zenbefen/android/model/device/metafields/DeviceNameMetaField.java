/*
 * Text meta field of kind DeviceName. A public constructor creates new fields, and the CREATOR
 * rebuilds one through the AbstractTextMetaField parcel constructor.
 */
package com.zenbefen.android.model.device.metafields;

import android.os.Parcel;

import com.zenbefen.android.model.device.MetaFieldType;

/**
 * The device name as a meta field. When a device has one, Device.getName reads it.
 */
public class DeviceNameMetaField extends AbstractTextMetaField {

    public DeviceNameMetaField() {
        super(MetaFieldType.DeviceName);
    }

    /**
     * Private, so parcel reading only goes through CREATOR.
     */
    private DeviceNameMetaField(Parcel in) {
        super(in);
    }

    /**
     * Android looks up this public static CREATOR to recreate the class from a parcel.
     */
    public static final Creator<DeviceNameMetaField> CREATOR = new Creator<DeviceNameMetaField>() {
        @Override
        public DeviceNameMetaField createFromParcel(Parcel in) {
            return new DeviceNameMetaField(in);
        }

        @Override
        public DeviceNameMetaField[] newArray(int size) {
            return new DeviceNameMetaField[size];
        }
    };

}
