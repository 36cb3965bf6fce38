/*
 * Offers a bottom-sheet wheel of sort types for a device-tiles widget and starts on the widget's
 * current sort. The widget id and sort type come from the arguments on first creation and from
 * saved state after recreation. The choice goes to the activity with the widget id, so the
 * activity can apply it to the right widget.
 */
package com.zenbefen.android.fragment.picker;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.zenbefen.android.AppResources;
import com.zenbefen.android.fragment.WheelBottomSheetFragment;
import com.zenbefen.android.model.widget.interfaces.devicetiles.DeviceTiles;
import com.zenbefen.android.model.widget.interfaces.devicetiles.SortType;
import com.zenbefen.android.widget.pickers.SortTypeWheel;
import com.zenbefen.android.widget.wheel.WheelAdapter;

/**
 * Dialog used to choose Sort item.
 *
 */
public final class SortPickerDialog extends WheelBottomSheetFragment<SortType> {

    public static SortPickerDialog newInstance(DeviceTiles deviceGridWidget) {
        SortPickerDialog dialog = new SortPickerDialog();

        Bundle arguments = new Bundle(2);
        arguments.putInt("widget_id", deviceGridWidget.getId());
        // The sort type is stored as a Serializable and cast back to SortType in onCreateDialog.
        arguments.putSerializable("sortType", deviceGridWidget.getSortType());

        dialog.setArguments(arguments);
        return dialog;
    }

    private int widgetId;
    private SortType sortType;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Saved state wins over the arguments, so a restored dialog keeps the values it saved.
        if (savedInstanceState == null) {
            savedInstanceState = getArguments();
        }

        if (savedInstanceState != null) {
            widgetId = savedInstanceState.getInt("widget_id");
            sortType = (SortType) savedInstanceState.getSerializable("sortType");
        }

        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("widget_id", widgetId);
        // The sort type saved here is the one that came in, not the one chosen on the wheel.
        outState.putSerializable("sortType", sortType);
    }

    @Override
    protected String getTitle() {
        return getString(AppResources.StringRes.action_sort);
    }

    @Override
    protected WheelAdapter<SortType> createAdapter(Context context) {
        return new SortTypeWheel(context);
    }

    @Override
    protected int getSelectionIndex(WheelAdapter<SortType> adapter) {
        // The wheel starts on the row that SortTypeWheel holds for the current sort.
        return adapter.indexOf(sortType);
    }

    @Override
    protected void onItemSelected(SortType sortType, int selectedIndex) {
        // Only the activity is notified; a parent fragment is not.
        if (getActivity() instanceof SortSelectedListener) {
            SortSelectedListener listener = ((SortSelectedListener) getActivity());
            listener.onSortSelected(widgetId, sortType);
        }
    }

    public interface SortSelectedListener {

        void onSortSelected(int deviceGridWidgetId, SortType sortType);

    }

}
