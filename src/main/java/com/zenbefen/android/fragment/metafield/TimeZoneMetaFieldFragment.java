/*
 * Edits a time-zone meta field by showing its current value on a picker button and opening a
 * time-zone picker dialog when that button is tapped. The dialog's choice comes back through
 * onTimeZoneSelected, which writes the id into the field, updates the button text and raises the
 * inherited changed flag. The superclass drives binding: bindViews must run before bindField.
 */
package com.zenbefen.android.fragment.metafield;

import android.os.Bundle;
import android.view.View;

import com.zenbefen.android.AppResources;
import com.zenbefen.android.fragment.picker.TimeZonePickerDialog;
import com.zenbefen.android.model.device.metafields.TimeZoneMetaField;
import com.zenbefen.android.widget.themed.PickerButton;

public class TimeZoneMetaFieldFragment extends IconMetaFieldFragment<TimeZoneMetaField>
        implements TimeZonePickerDialog.TimeZoneListener {

    /**
     * The project id, device id and field go into the arguments bundle rather than constructor
     * parameters, so Android can rebuild the fragment with the same values after recreation.
     */
    public static TimeZoneMetaFieldFragment newInstance(int projectId, int deviceId, TimeZoneMetaField metaField) {
        TimeZoneMetaFieldFragment fragment = new TimeZoneMetaFieldFragment();
        Bundle arguments = new Bundle(3);
        arguments.putInt("projectId", projectId);
        arguments.putInt("deviceId", deviceId);
        arguments.putParcelable("metafield", metaField);
        fragment.setArguments(arguments);
        return fragment;
    }

    private PickerButton timeZoneButton;

    @Override
    protected int getLayoutId() {
        return AppResources.LayoutRes.fr_device_metafield_timezone;
    }

    @Override
    protected void bindViews(View rootView) {
        super.bindViews(rootView);

        // bindField writes into this button, so it must be bound before a value is shown.
        timeZoneButton = (PickerButton) rootView.findViewById(AppResources.IdRes.action_list);
        timeZoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimeZoneDialog();
            }
        });
    }

    @Override
    protected void bindField(TimeZoneMetaField metaField) {
        super.bindField(metaField);

        timeZoneButton.setText(metaField.getValue());
    }

    private void showTimeZoneDialog() {
        // Before a field is bound there is no value to preselect, so the tap is ignored.
        if (metaField == null) {
            return;
        }

        TimeZonePickerDialog dialog = TimeZonePickerDialog.newInstance(metaField.getValue());
        // Hosting the dialog in the child fragment manager ties its lifetime to this fragment
        // rather than to the activity.
        dialog.show(getChildFragmentManager(), "tz_dialog");
    }

    @Override
    public void onTimeZoneSelected(String timeZoneId) {
        // The button text and changed flag are updated even when no field is bound, and even if
        // the chosen id equals the current one.
        if (metaField != null) {
            metaField.setValue(timeZoneId);
        }
        timeZoneButton.setText(timeZoneId);

        changed = true;
    }

}
