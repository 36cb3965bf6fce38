/*
 * Shows a device-owner text metafield in the email-entry layout and replaces the input's hint with
 * the owner-specific text.
 */
package com.zenbefen.android.fragment.metafield;

import android.os.Bundle;
import android.view.View;

import com.zenbefen.android.R;
import com.zenbefen.android.model.device.metafields.DeviceOwnerMetaField;

public class DeviceOwnerFragment extends TextMetaFieldFragment<DeviceOwnerMetaField> {

    public static DeviceOwnerFragment newInstance(int projectId, int deviceId, DeviceOwnerMetaField metaField) {
        DeviceOwnerFragment fragment = new DeviceOwnerFragment();

        // Bundle(3) sizes the map for the three arguments put below.
        Bundle args = new Bundle(3);
        args.putInt("projectId", projectId);
        args.putInt("deviceId", deviceId);
        args.putParcelable("metafield", metaField);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fr_device_metafield_email;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after super.onViewCreated so the base class has processed the view before the hint
        // is replaced.
        getTextInput().setHint(R.string.hint_metafield_device_owner);
    }

}
