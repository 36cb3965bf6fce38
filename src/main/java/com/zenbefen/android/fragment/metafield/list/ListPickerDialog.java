/*
 * Shows a bottom-sheet wheel of list labels and reports the chosen row. Labels, the preselected
 * index and the field name come from the arguments on first creation and from saved state
 * afterwards. Empty labels are shown as a numbered hint, but the listener gets the raw label,
 * which may be empty. The activity and the parent fragment are each notified if they implement
 * ItemSelectedListener.
 */
package com.zenbefen.android.fragment.metafield.list;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.zenbefen.android.AppResources;
import com.zenbefen.android.fragment.WheelBottomSheetFragment;
import com.zenbefen.android.model.device.MetaField;
import com.zenbefen.android.widget.pickers.StringWheel;
import com.zenbefen.android.widget.wheel.WheelAdapter;

import java.util.LinkedList;
import java.util.Locale;

/**
 * Dialog used to select List item.
 *
 */
public final class ListPickerDialog extends WheelBottomSheetFragment<String> {

    public static ListPickerDialog newInstance(String[] labels, int selectedItemIdx, MetaField metaField) {
        ListPickerDialog dialog = new ListPickerDialog();

        Bundle arguments = new Bundle(3);
        arguments.putStringArray("labels", labels);
        arguments.putInt("idx", selectedItemIdx);
        String name = metaField.getName();
        // A null field name is stored as an empty string, so the title format always receives a
        // string.
        arguments.putString("name", name == null ? "" : name);

        dialog.setArguments(arguments);
        return dialog;
    }

    private String[] labels;
    private int selectedIndex = -1;
    private String title;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Saved state takes precedence; the arguments are used only on first creation.
        if (savedInstanceState == null) {
            savedInstanceState = getArguments();
        }

        if (savedInstanceState != null) {
            labels = savedInstanceState.getStringArray("labels");
            // A missing index reads as 0, the first row.
            selectedIndex = savedInstanceState.getInt("idx", 0);
            title = savedInstanceState.getString("name", "");
        }

        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putStringArray("labels", labels);
        outState.putInt("idx", selectedIndex);
    }

    @Override
    protected String getTitle() {
        return getString(AppResources.StringRes.format_title_select_list, title);
    }

    @Override
    protected WheelAdapter<String> createAdapter(Context context) {
        StringWheel stringWheel = new StringWheel();

        LinkedList<String> items = new LinkedList<>();
        if (labels != null) {

            // The hint is formatted with the label's zero-based position, so an empty third label
            // is shown with 2. Locale.ENGLISH keeps the digits in Western form whatever the device
            // locale.
            String format = context.getString(AppResources.StringRes.format_menu_item_hint);
            int idx = 0;
            for (String item : labels) {
                if (TextUtils.isEmpty(item)) {
                    items.add(String.format(Locale.ENGLISH, format, idx));
                } else {
                    items.add(item);
                }
                idx++;
            }
        }

        stringWheel.setItems(items);

        return stringWheel;
    }

    @Override
    protected int getSelectionIndex(WheelAdapter<String> adapter) {
        // Out-of-range indexes fall back to the first row: -1 becomes 0, and 5 with three items
        // also becomes 0.
        int idx = Math.max(selectedIndex, 0);
        return idx >= adapter.getItemCount() ? 0 : idx;
    }

    @Override
    protected void onItemSelected(String value, int selectedIndex) {
        // Checking against labels is enough because createAdapter adds exactly one wheel item per
        // label, so row and label indexes match.
        if (labels != null && selectedIndex >= 0 && selectedIndex <  labels.length) {
            if (getActivity() instanceof ItemSelectedListener) {
                ItemSelectedListener listener = ((ItemSelectedListener) getActivity());
                listener.onItemChosen(selectedIndex, labels[selectedIndex]);
            }
            // No else here: a host that is both the activity and the parent fragment's listener
            // hears about the choice twice.
            if (getParentFragment() instanceof ItemSelectedListener) {
                ItemSelectedListener listener = ((ItemSelectedListener) getParentFragment());
                listener.onItemChosen(selectedIndex, labels[selectedIndex]);
            }
        }
    }

    public interface ItemSelectedListener {

        void onItemChosen(int index, String value);

    }

}
