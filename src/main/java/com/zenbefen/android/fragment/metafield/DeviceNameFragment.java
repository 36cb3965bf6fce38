/*
 * Edits a device's name as a text metafield and, whenever the field is read back through readField
 * or getMetaField, writes the entered value onto the device from getDevice so both stay in step.
 */
package com.zenbefen.android.fragment.metafield;

import android.os.Bundle;

import com.zenbefen.android.R;
import com.zenbefen.android.model.Device;
import com.zenbefen.android.model.device.MetaField;
import com.zenbefen.android.model.device.metafields.AbstractTextMetaField;
import com.zenbefen.android.model.device.metafields.DeviceNameMetaField;

public class DeviceNameFragment extends TextMetaFieldFragment {

    public static DeviceNameFragment newInstance(int projectId, int deviceId, DeviceNameMetaField metaField) {
        DeviceNameFragment fragment = new DeviceNameFragment();

        Bundle args = new Bundle(3);
        args.putInt("projectId", projectId);
        args.putInt("deviceId", deviceId);
        args.putParcelable("metafield", metaField);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fr_device_metafield_text;
    }

    @Override
    public AbstractTextMetaField readField() {
        // Both overrides go through syncDeviceName, so any read of the field also renames the
        // device.
        return syncDeviceName();
    }

    @Override
    public MetaField getMetaField() {
        return syncDeviceName();
    }

    // Copies the edited name onto the device as well
    public DeviceNameMetaField syncDeviceName() {
        // The cast assumes the base read returns a DeviceNameMetaField; a null result leaves the
        // device unchanged and is returned as is.
        DeviceNameMetaField nameMetaField = (DeviceNameMetaField) super.readField();
        if (nameMetaField != null) {
            Device device = getDevice();
            if (device != null) {
                device.setName(nameMetaField.getValue());
            }
        }
        return nameMetaField;
    }

}
