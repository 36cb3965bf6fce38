/*
 * Edits a numeric metafield that may carry a measurement unit, showing the value with the unit's
 * suffix when a unit is set and as a bare number otherwise.
 */
package com.zenbefen.android.fragment.metafield;

import android.os.Bundle;

import com.zenbefen.android.R;
import com.zenbefen.android.model.device.metafields.MeasurementUnit;
import com.zenbefen.android.model.device.metafields.MeasurementUnitMetaField;
import com.zenbefen.android.widget.dashboard.views.numberinput.NumberInputEditText;

public class MeasurementUnitFragment extends NumberMetaFieldFragment<MeasurementUnitMetaField> {

    public static MeasurementUnitFragment newInstance(int projectId, int deviceId, MeasurementUnitMetaField metaField) {
        MeasurementUnitFragment fragment = new MeasurementUnitFragment();

        Bundle args = new Bundle();
        args.putInt("projectId", projectId);
        args.putInt("deviceId", deviceId);
        args.putParcelable("metafield", metaField);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fr_device_metafield_measurement_input;
    }

    @Override
    protected void bindNumberInput(NumberInputEditText editText, MeasurementUnitMetaField metaField) {
        // A null unit means the value is shown bare; otherwise the suffix comes from the
        // MeasurementUnit, so whether a suffix appears depends only on getUnits() returning
        // non-null.
        MeasurementUnit units = metaField.getUnits();
        if (units == null) {
            editText.setValue(metaField.getValue());
        } else {
            editText.setValueWithSuffix(metaField.getValue(), units.getSuffix());
        }
    }

}
