/*
 * Lets the user pick one device by id from a device array supplied through setDevices, and also
 * keeps a list of product ids. Only the product ids and the selected id are parceled; the device
 * array is not, so after a round trip it is null until it is set again. getAsText and validate
 * both look up the selected id in the device array and fall back to simpler rules when the array
 * is null.
 */
package com.zenbefen.android.model.device.metafields;

import android.os.Parcel;

import com.zenbefen.android.model.Device;
import com.zenbefen.android.model.device.MetaField;
import com.zenbefen.android.model.device.MetaFieldType;

import java.util.Arrays;

public class DeviceReferenceMetaField extends MetaField {

    /**
     * Not parceled and not part of equals.
     */
    private Device[] devices;
    private long[] selectedProductIds = new long[0];
    /**
     * -1 means no device is selected.
     */
    private int selectedDeviceId = -1;

    public DeviceReferenceMetaField() {
        super(MetaFieldType.DeviceReference);
    }

    /**
     * Reads the product ids and the selected id, matching writeToParcel. createLongArray gives null if a null
     * array was written.
     */
    private DeviceReferenceMetaField(Parcel in) {
        super(in);
        selectedProductIds = in.createLongArray();
        selectedDeviceId = in.readInt();
    }

    public static final Creator<DeviceReferenceMetaField> CREATOR = new Creator<DeviceReferenceMetaField>() {
        @Override
        public DeviceReferenceMetaField createFromParcel(Parcel in) {
            return new DeviceReferenceMetaField(in);
        }

        @Override
        public DeviceReferenceMetaField[] newArray(int size) {
            return new DeviceReferenceMetaField[size];
        }
    };

    /**
     * Only the selected id is taken over; the devices and product ids stay as they are, and other
     * types change nothing.
     */
    @Override
    public void copy(MetaField metaField) {
        if (metaField instanceof DeviceReferenceMetaField) {
            DeviceReferenceMetaField newMetaField = (DeviceReferenceMetaField) metaField;
            this.selectedDeviceId = newMetaField.selectedDeviceId;
        }
    }

    /**
     * Returns the name of the first device whose id matches the selection. It returns an empty
     * string when there is no array or no match, for example an id of -1 with a loaded list.
     */
    @Override
    public String getAsText(boolean multiline) {
        if (devices != null) {
            for (Device device : devices) {
                if (device.getId() == selectedDeviceId) {
                    return device.getName();
                }
            }
        }
        return "";
    }

    /**
     * With no device array, the check only asks that something was picked (the id is not -1). With
     * an array, the id must belong to one of its devices, so an empty array always fails.
     */
    @Override
    public boolean validate() {
        if (devices == null) {
            return selectedDeviceId != -1;
        } else {
            for (Device device : devices) {
                if (device.getId() == selectedDeviceId) {
                    return true;
                }
            }
        }
        return false;
    }

    public int getSelectedDeviceId() {
        return selectedDeviceId;
    }

    public void setSelectedDeviceId(int selectedDeviceId) {
        this.selectedDeviceId = selectedDeviceId;
    }

    public Device[] getDevices() {
        return devices;
    }

    public void setDevices(Device[] devices) {
        this.devices = devices;
    }

    public long[] getSelectedProductIds() {
        return selectedProductIds;
    }

    public void setSelectedProductIds(long[] selectedProductIds) {
        this.selectedProductIds = selectedProductIds;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLongArray(selectedProductIds);
        dest.writeInt(selectedDeviceId);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        DeviceReferenceMetaField that = (DeviceReferenceMetaField) o;

        if (selectedDeviceId != that.selectedDeviceId) return false;
        return Arrays.equals(selectedProductIds, that.selectedProductIds);

    }

}
