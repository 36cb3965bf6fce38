/*
 * Lets the user pick one option of a list metafield from a picker dialog and shows the choice on a
 * picker button. bindViews wires the button to showOptions, which opens ListPickerDialog with the
 * current selection pre-checked. The dialog reports back through onItemChosen, which stores the
 * option on the metafield and raises the changed flag only when the value differs.
 */
package com.zenbefen.android.fragment.metafield;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.zenbefen.android.R;
import com.zenbefen.android.model.device.metafields.ListMetaField;
import com.zenbefen.android.fragment.metafield.list.ListPickerDialog;
import com.zenbefen.android.widget.themed.PickerButton;

import org.apache.commons.lang3.ArrayUtils;

public class ListFragment extends IconMetaFieldFragment<ListMetaField> implements ListPickerDialog.ItemSelectedListener {

    public static ListFragment newInstance(int projectId, int deviceId, ListMetaField metaField) {
        ListFragment fragment = new ListFragment();

        Bundle args = new Bundle(3);
        args.putInt("projectId", projectId);
        args.putInt("deviceId", deviceId);
        args.putParcelable("metafield", metaField);
        fragment.setArguments(args);

        return fragment;
    }

    private PickerButton listPicker;

    @Override
    protected int getLayoutId() {
        return R.layout.fr_device_metafield_list;
    }

    @Override
    protected void bindViews(View view) {
        super.bindViews(view);

        listPicker = view.findViewById(R.id.action_list);
        listPicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOptions();
            }
        });
    }

    @Override
    protected void bindField(ListMetaField metaField) {
        super.bindField(metaField);

        String selectedOption = metaField.getSelectedOption();
        // An empty or null selection shows a hint built from the field's name instead of a blank
        // button.
        if (TextUtils.isEmpty(selectedOption)) {
            listPicker.setText(getString(R.string.hint_metafield_list, metaField.getName()));
        } else {
            listPicker.setText(selectedOption);
        }
    }

    private void showOptions() {
        if (metaField == null) {
            return;
        }

        String[] options = metaField.getOptions();

        // indexOf gives -1 when the selected option is absent or null, e.g. options {"A","B"} with
        // "C" selected, so the first option is pre-checked instead.
        int checkedItem = ArrayUtils.indexOf(options, metaField.getSelectedOption());
        if (checkedItem < 0) {
            checkedItem = 0;
        }

        ListPickerDialog picker = ListPickerDialog.newInstance(options, checkedItem, metaField);
        picker.show(getChildFragmentManager(), "options");
    }

    @Override
    public void onItemChosen(int which, String itemName) {
        if (metaField != null) {
            // TextUtils.equals treats two nulls as equal, so picking the same option again leaves
            // changed untouched.
            if (!TextUtils.equals(metaField.getSelectedOption(), itemName)) {
                changed = true;
            }
            metaField.setSelectedOption(itemName);
        }
        listPicker.setText(itemName);
    }

}
