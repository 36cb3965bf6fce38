/*
 * Shows a menu's labels on a wheel in a bottom sheet and reports the picked row to the activity.
 * newInstance packs the labels, hint, menu id and one-based current value into arguments.
 * onCreateDialog reads them, or the saved state after recreation, into fields that getTitle,
 * createAdapter and getSelectionIndex then use, so onCreateDialog has to run before the wheel is
 * built.
 */
package com.zenbefen.android.fragment.picker;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.zenbefen.android.AppResources;
import com.zenbefen.android.fragment.WheelBottomSheetFragment;
import com.zenbefen.android.model.widget.interfaces.Menu;
import com.zenbefen.android.util.NumberParser;
import com.zenbefen.android.widget.pickers.StringWheel;
import com.zenbefen.android.widget.wheel.WheelAdapter;

import java.util.LinkedList;
import java.util.Locale;

public final class MenuPickerDialog extends WheelBottomSheetFragment<String> {

    public interface OnMenuItemSelectedListener {
        void onMenuItemSelected(int id, int position, String value);
    }

    private String[] labels;
    private int menuId;
    private String hint;
    private int selectedIndex = -1; //zero based, stored one based under "idx"

    public static MenuPickerDialog newInstance(Menu menu) {
        MenuPickerDialog dialog = new MenuPickerDialog();
        Bundle args = new Bundle(4);
        args.putStringArray("labels", menu.getLabels());
        args.putString("hint", menu.getHint());
        args.putInt("menu_id", menu.getId());
        String value = menu.getValue();
        // The menu value is parsed as a number and stored as is under idx, so it is treated as a
        // one-based position. A null value leaves idx out, which onCreateDialog turns into -1.
        if (value != null) {
            args.putInt("idx", NumberParser.parseInt(value));
        }
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = savedInstanceState == null ? getArguments() : savedInstanceState;
        if (args != null) {
            labels = args.getStringArray("labels");
            menuId = args.getInt("menu_id");
            hint = args.getString("hint");
            // Converts the one-based idx to zero based: a value of 3 selects the third row (index
            // 2), and a missing idx gives 0 - 1 = -1, meaning nothing is chosen.
            selectedIndex = args.getInt("idx", 0) - 1;
        }
        return super.onCreateDialog(args);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putStringArray("labels", labels);
        outState.putInt("menu_id", menuId);
        outState.putString("hint", hint);
        // Adds the one back so that restoring through onCreateDialog yields the same zero-based
        // index.
        outState.putInt("idx", selectedIndex + 1);
    }

    @Override
    protected String getTitle() {
        return TextUtils.isEmpty(hint) ? getString(AppResources.StringRes.prompt_menu_edit_hint) : hint;
    }

    @Override
    protected WheelAdapter<String> createAdapter(Context context) {
        StringWheel adapter = new StringWheel();

        LinkedList<String> list = new LinkedList<>();
        int index = 0;
        String itemHint = context.getString(AppResources.StringRes.format_menu_item_hint);
        for (String label : labels) {
            if (TextUtils.isEmpty(label)) {
                // Empty or null labels get the placeholder format filled with their zero-based
                // index, so for labels {"Red", "", null} rows 1 and 2 show the placeholder with 1
                // and 2. Locale.ENGLISH keeps the digits ASCII whatever the device locale.
                list.add(String.format(Locale.ENGLISH, itemHint, index));
            } else {
                list.add(label);
            }

            index++;
        }
        adapter.setItemList(list);

        return adapter;
    }

    @Override
    protected int getSelectionIndex(WheelAdapter<String> adapter) {
        // Clamps the stored index into range: -1 becomes 0, and an index of 7 on a five-row wheel
        // falls back to 0, the first row.
        int selection = Math.max(selectedIndex, 0);
        if (selection >= adapter.getItemCount()) {
            selection = 0;
        }
        return selection;
    }

    @Override
    protected void onItemSelected(String item, int which) {
        // Only the activity is notified. The reported value is the raw label at the zero-based
        // position, which may be empty even when the wheel showed a placeholder.
        if (getActivity() instanceof OnMenuItemSelectedListener) {
            ((OnMenuItemSelectedListener) getActivity()).onMenuItemSelected(menuId, which, labels[which]);
        }
    }

}
