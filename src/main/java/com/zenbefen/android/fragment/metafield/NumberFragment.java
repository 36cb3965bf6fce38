/*
 * Edits a plain numeric metafield by overriding the base class's bindNumberInput hook to fill the
 * input with the field's value.
 */
package com.zenbefen.android.fragment.metafield;

import android.os.Bundle;

import com.zenbefen.android.R;
import com.zenbefen.android.model.device.metafields.NumberMetaField;
import com.zenbefen.android.widget.dashboard.views.numberinput.NumberInputEditText;

public class NumberFragment extends NumberMetaFieldFragment<NumberMetaField> {

    public static NumberFragment newInstance(int projectId, int deviceId, NumberMetaField metaField) {
        NumberFragment fragment = new NumberFragment();

        Bundle args = new Bundle(3);
        args.putInt("projectId", projectId);
        args.putInt("deviceId", deviceId);
        args.putParcelable("metafield", metaField);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fr_device_metafield_number;
    }

    @Override
    protected void bindNumberInput(NumberInputEditText editText, NumberMetaField metaField) {
        // Unlike the measurement variant, no suffix is added, so the stored value is shown as is.
        editText.setValue(metaField.getValue());
    }

}
