/*
 * Lets the user choose another device of the project as the value of a reference metafield. The
 * candidate devices are kept on the metafield; when they are missing, a
 * GetDeviceReferenceMetaFieldAction is sent, and onServerResponse stores the returned list on the
 * metafield. updateDeviceNames turns that list into deviceNames and selectedIndex. The
 * ListPickerDialog opened by showDeviceOptions uses those values, and onItemChosen writes the
 * picked device id back. If the picker is tapped before the list arrives, pendingOptionsDialog
 * delays opening it until the response.
 */
package com.zenbefen.android.fragment.metafield;

import android.os.Bundle;
import android.view.View;

import com.zenbefen.android.R;
import com.zenbefen.android.model.Device;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.device.metafields.DeviceReferenceMetaField;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.action.device.GetDeviceReferenceMetaFieldAction;
import com.zenbefen.android.model.protocol.response.GetDeviceReferenceMetaFieldResponse;
import com.zenbefen.android.fragment.metafield.list.ListPickerDialog;
import com.zenbefen.android.widget.themed.PickerButton;

public class DeviceReferenceFragment extends IconMetaFieldFragment<DeviceReferenceMetaField> implements ListPickerDialog.ItemSelectedListener {

    public static DeviceReferenceFragment newInstance(int projectId, int deviceId, DeviceReferenceMetaField metaField) {
        DeviceReferenceFragment fragment = new DeviceReferenceFragment();

        Bundle args = new Bundle();
        args.putInt("projectId", projectId);
        args.putInt("deviceId", deviceId);
        args.putParcelable("metafield", metaField);
        fragment.setArguments(args);

        return fragment;
    }

    private PickerButton referencePicker;

    /**
     * Kept parallel to the metafield's device array: index i names devices[i], and selectedIndex
     * points into both.
     */
    private String[] deviceNames = new String[0];
    private int selectedIndex = 0;
    // set when the picker was requested before the device list arrived
    private boolean pendingOptionsDialog = false;

    @Override
    protected int getLayoutId() {
        return R.layout.fr_device_metafield_device_reference;
    }

    @Override
    protected void bindViews(View view) {
        super.bindViews(view);

        referencePicker = view.findViewById(R.id.action_reference);
        referencePicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeviceOptions();
            }
        });
    }

    @Override
    protected void bindField(DeviceReferenceMetaField metaField) {
        super.bindField(metaField);

        // Shows the selected device's name from the project right away; if the device list is
        // already present, updateDeviceNames below resets this text.
        Project project = getProject();
        if (project != null) {
            int deviceId = metaField.getSelectedDeviceId();
            if (project.containsDevice(deviceId)) {
                Device device = project.getDevice(deviceId);
                referencePicker.setText(device.getName());
            }
        }

        Device[] devices = metaField.getDevices();
        if (devices == null) {
            // With no cached list, the server is asked for one using the fragment's deviceId
            // field, since the local above is scoped to its if block; the reply is handled in
            // onServerResponse.
            sendAction(new GetDeviceReferenceMetaFieldAction(deviceId, metaField.getId()));
        } else {
            updateDeviceNames(devices);
        }
    }

    @Override
    public void onServerResponse(ServerResponse response) {
        if (response instanceof GetDeviceReferenceMetaFieldResponse) {
            GetDeviceReferenceMetaFieldResponse metaFieldResponse = (GetDeviceReferenceMetaFieldResponse) response;

            Device[] devices = metaFieldResponse.getDevices();
            if (devices != null) {
                // Stores the list so later taps open the picker directly instead of sending
                // another request.
                if (metaField != null) {
                    metaField.setDevices(devices);
                }

                updateDeviceNames(devices);

                if (pendingOptionsDialog) {
                    ListPickerDialog picker = ListPickerDialog.newInstance(deviceNames, selectedIndex, metaField);
                    picker.show(getChildFragmentManager(), "options");
                    // Cleared after showing so a later response does not reopen the picker.
                    pendingOptionsDialog = false;
                }
            }
        }
    }

    @Override
    public void onItemChosen(int which, String itemName) {
        // Updated even when which is out of range, so the next picker pre-checks this index.
        selectedIndex = which;

        if (metaField != null && metaField.getDevices() != null) {
            if (which >= 0 && which < metaField.getDevices().length) {
                Device referenceDevice = metaField.getDevices()[which];
                int newDeviceId = referenceDevice.getId();
                // changed is raised only when the chosen device id differs from the stored one.
                if (newDeviceId != metaField.getSelectedDeviceId()) {
                    metaField.setSelectedDeviceId(newDeviceId);
                    changed = true;
                }
            }
        }

        referencePicker.setText(itemName);
    }

    private void updateDeviceNames(Device[] devices) {
        // Starts from the no-references hint and index 0; both stay if no device matches the
        // selected id.
        referencePicker.setText(R.string.hint_metafield_no_references);
        selectedIndex = 0;
        deviceNames = new String[devices.length];
        // Walking from the end means the lowest matching index is written last, e.g. ids {5,7,5}
        // with 5 selected end with selectedIndex 0.
        for (int i = devices.length - 1; i >= 0; i--) {
            Device referenceDevice = devices[i];
            deviceNames[i] = referenceDevice.getName();
            if (referenceDevice.getId() == metaField.getSelectedDeviceId()) {
                referencePicker.setText(referenceDevice.getName());
                selectedIndex = i;
            }
        }
    }

    private void showDeviceOptions() {
        if (metaField == null) {
            return;
        }

        Device[] devices = metaField.getDevices();

        if (devices == null) {
            pendingOptionsDialog = true;
            sendAction(new GetDeviceReferenceMetaFieldAction(deviceId, metaField.getId()));
            return;
        } else if (devices.length == 0) {
            return;
        }

        ListPickerDialog picker = ListPickerDialog.newInstance(deviceNames, selectedIndex, metaField);
        picker.show(getChildFragmentManager(), "options");
    }

}
