/*
 * Lets the user choose a report date Format from a wheel that lists every Format value by its
 * pattern, with a preview of the current time rendered in the chosen format. onCreateDialog
 * restores the format and time-zone id, fills in defaults and captures the preview moment once.
 * createWheelView then builds the wheel, whose selection listener keeps the format field and the
 * preview in step, so onSaveInstanceState stores the latest choice. onItemSelected reports the
 * pick to both the activity and the parent fragment when they implement OnFormatSelectedListener.
 */
package com.zenbefen.android.fragment.picker;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.zenbefen.android.AppResources;
import com.zenbefen.android.fragment.WheelBottomSheetFragment;
import com.zenbefen.android.model.widget.other.reporting.Format;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.widget.themed.text.PromptTextView;
import com.zenbefen.android.widget.wheel.WheelAdapter;
import com.zenbefen.android.widget.wheel.WheelRecyclerView;

import java.util.Date;

import org.joda.time.LocalDateTime;

public final class ReportFormatDialog extends WheelBottomSheetFragment<Format> {

    public interface OnFormatSelectedListener {
        void onFormatSelected(Format format);
    }

    /**
     * Default used when neither the arguments nor the saved state supply a format; onCreateDialog
     * also falls back to it on null.
     */
    private Format format = Format.ISO_SIMPLE;
    private String tzId;
    private PromptTextView previewView;
    /**
     * Moment shown in the preview. onCreateDialog replaces it with the current time in tzId, and
     * the same value is reused for every preview, so switching formats only changes the rendering.
     */
    private Date date = new Date();

    public static ReportFormatDialog newInstance(Format format, String tzId) {
        ReportFormatDialog dialog = new ReportFormatDialog();
        Bundle args = new Bundle(2);
        args.putSerializable("format", format);
        args.putString("tzId", tzId);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    protected String getTitle() {
        return getString(AppResources.StringRes.title_report_format);
    }

    /**
     * Overrides the base wheel setup to add the preview line, and assigns the inherited wheel and
     * adapter fields itself. The adapter is assigned before setSelection so that the listener can
     * look up the selected item.
     */
    @Override
    protected View createWheelView(LayoutInflater inflater) {
        View view = inflater.inflate(AppResources.LayoutRes.dlg_bottomsheet_report_format, null);
        previewView = (PromptTextView) view.findViewById(AppResources.IdRes.example);
        wheel = (WheelRecyclerView) view.findViewById(AppResources.IdRes.wheel);
        // isFromUser is not checked, so any reported change updates both the format field and the
        // preview. A null item leaves both unchanged.
        wheel.setOnSelectionChanged(new WheelRecyclerView.OnSelectionChangedListener() {
            @Override
            public void onSelectionChanged(int selection, boolean isFromUser) {
                Format selectedFormat = adapter.getItem(selection);
                if (selectedFormat != null) {
                    format = selectedFormat;
                    previewView.setText(selectedFormat.format(date, tzId));
                }
            }
        });
        adapter = createAdapter(inflater.getContext());
        wheel.setAdapter(adapter);
        wheel.setSelection(getSelectionIndex(adapter));

        // Sets the preview directly from the current format instead of depending on the selection
        // listener having run.
        previewView.setText(format.format(date, tzId));

        return view;
    }

    @Override
    protected WheelAdapter<Format> createAdapter(Context context) {
        WheelAdapter<Format> wheelAdapter = new WheelAdapter<>(new WheelAdapter.Formatter<Format>() {
            @Override
            public String format(Format item) {
                // Each wheel row shows the format's pattern string, while the preview shows that
                // pattern applied to date.
                return item.getDateFormat();
            }
        });
        wheelAdapter.setItems(Format.values());
        return wheelAdapter;
    }

    @Override
    protected int getSelectionIndex(WheelAdapter<Format> adapter) {
        // format is never null here, since onCreateDialog substitutes ISO_SIMPLE.
        return adapter.indexOf(format);
    }

    @Override
    protected void styleView(View view, AppTheme appTheme) {
        super.styleView(view, appTheme);

        // The preview uses the theme's picker background colour, not the body colour.
        int background = appTheme.parseColor(appTheme.widgetSettings.picker.getBackgroundColor());
        previewView.setBackgroundColor(background);

        previewView.onThemeChanged(appTheme);
    }

    @Override
    protected void onItemSelected(Format item, int position) {
        if (getActivity() instanceof OnFormatSelectedListener) {
            ((OnFormatSelectedListener) getActivity()).onFormatSelected(item);
        }
        // This is not an else branch: a host whose activity and parent fragment both implement the
        // listener receives the format twice.
        if (getParentFragment() instanceof OnFormatSelectedListener) {
            ((OnFormatSelectedListener) getParentFragment()).onFormatSelected(item);
        }

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // After recreation the saved state wins over the arguments, so a wheel choice made before
        // rotation is restored. A missing time zone falls back to the JVM default zone id.
        Bundle args = savedInstanceState == null ? getArguments() : savedInstanceState;
        if (args != null) {
            format = (Format) args.getSerializable("format");
            tzId = args.getString("tzId");
        }
        if (format == null) {
            format = Format.ISO_SIMPLE;
        }
        if (tzId == null) {
            tzId = org.joda.time.DateTimeZone.getDefault().getID();
        }

        // LocalDateTime.now takes the wall-clock time in tzId, and toDate reads those fields in
        // the JVM default zone, so the Date carries tzId's clock reading rather than the same
        // instant. For example, 14:00 in tzId on a device three hours behind becomes a Date at
        // 14:00 device time.
        LocalDateTime dateTime = LocalDateTime.now(org.joda.time.DateTimeZone.forID(tzId));
        date = dateTime.toDate();

        return super.onCreateDialog(args);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("format", format);
        outState.putString("tzId", tzId);
    }

}
