/*
 * Lets the user pick a report range from OneTimeReportType's preset values on a wheel, optionally
 * capped by a maximum. newInstance stores the current range and the cap in arguments, and
 * onCreateDialog reads them, or the saved state, into fields. createAdapter and getSelectionIndex
 * use those fields to build and position the wheel. The pick goes to the activity and to the
 * parent fragment when they implement OnRangeSelectedListener.
 */
package com.zenbefen.android.fragment.picker;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.zenbefen.android.AppResources;
import com.zenbefen.android.fragment.WheelBottomSheetFragment;
import com.zenbefen.android.model.widget.other.reporting.types.OneTimeReportType;
import com.zenbefen.android.widget.wheel.WheelAdapter;

public final class ReportRangeDialog extends WheelBottomSheetFragment<Long> {

    public interface OnRangeSelectedListener {
        void onRangeSelected(long range);
    }

    private long range = OneTimeReportType.RANGE_DAY;
    /**
     * Upper bound on the listed ranges; zero or negative means no cap, and -1 is the default.
     */
    private long maxRange = -1;

    public static ReportRangeDialog newInstance(long range, long maxRange) {
        ReportRangeDialog dialog = new ReportRangeDialog();
        Bundle args = new Bundle(2);
        args.putLong("range", range);
        args.putLong("maxRange", maxRange);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    protected String getTitle() {
        return getString(AppResources.StringRes.title_report_range);
    }

    @Override
    protected WheelAdapter<Long> createAdapter(Context context) {
        WheelAdapter<Long> wheelAdapter = new WheelAdapter<>(new WheelAdapter.Formatter<Long>() {
            @Override
            public String format(Long item) {
                // Row labels come from OneTimeReportType.getRangeText, using the fragment's
                // context at the time a row is formatted.
                return OneTimeReportType.getRangeText(getContext(), item);
            }
        });

        if (maxRange <= 0) {
            for (long val : OneTimeReportType.RANGE_VALUES) {
                wheelAdapter.addItem(val);
            }
        } else {
            // Keeps the RANGE_VALUES order and drops every value above the cap, so a cap equal to
            // RANGE_DAY keeps only the presets not greater than RANGE_DAY.
            for (long val : OneTimeReportType.RANGE_VALUES) {
                if (val <= maxRange) {
                    wheelAdapter.addItem(val);
                }
            }
        }

        return wheelAdapter;
    }

    @Override
    protected int getSelectionIndex(WheelAdapter<Long> adapter) {
        return adapter.indexOf(range);
    }

    @Override
    protected void onItemSelected(Long item, int position) {
        if (getActivity() instanceof OnRangeSelectedListener) {
            ((OnRangeSelectedListener) getActivity()).onRangeSelected(item);
        }
        // Checked separately from the activity, so if both implement the listener both receive the
        // range.
        if (getParentFragment() instanceof OnRangeSelectedListener) {
            ((OnRangeSelectedListener) getParentFragment()).onRangeSelected(item);
        }

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = savedInstanceState == null ? getArguments() : savedInstanceState;
        if (args != null) {
            // A missing range key reads as 0, while a missing maxRange reads as -1, which
            // createAdapter treats as no cap.
            range = args.getLong("range");
            maxRange = args.getLong("maxRange", -1);
        }
        return super.onCreateDialog(args);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both values are saved, so recreation rebuilds the same filtered wheel and selection.
        outState.putLong("range", range);
        outState.putLong("maxRange", maxRange);
    }

}
