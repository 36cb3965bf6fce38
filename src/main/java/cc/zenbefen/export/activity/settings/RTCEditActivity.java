/*
 * Edits a real-time clock widget's time zone through a button that shows the zone's offset and
 * opens a time zone picker. The picker starts on the stored zone name. Its choice comes back
 * through onTimeZoneSelected, which writes the zone straight into the widget and relabels the
 * button.
 */
package cc.zenbefen.export.activity.settings;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cc.zenbefen.export.R;

import com.zenbefen.android.activity.AbstractEditWidgetActivity;
import com.zenbefen.android.fragment.picker.TimeZonePickerDialog;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.other.RTC;
import com.zenbefen.android.util.FormatUtils;

/**
 * The RTC edit activity.
 *
 */
public final class RTCEditActivity extends AbstractEditWidgetActivity implements TimeZonePickerDialog.TimeZoneListener {

    /**
     * Labelled with the formatted offset of the stored zone; set in onWidgetLoaded and updated on
     * each selection.
     */
    private Button timezoneButton;
    private RTC rtc;

    public static Intent createIntent(Context context, int energy, RTC rtc) {
        Intent intent = new Intent(context, RTCEditActivity.class);
        intent.putExtra("projId", energy);
        intent.putExtra("id", rtc.getId());
        return intent;
    }

    @Override
    protected void initScrollView() {
        super.initScrollView();

        timezoneButton = findViewById(R.id.button_timezone);
        timezoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimezoneDialog();
            }
        });
    }

    @Override
    protected void onWidgetLoaded(Widget typedEditWidget) {
        super.onWidgetLoaded(typedEditWidget);

        // Takes the widget from getWidget() rather than from the parameter; showTimezoneDialog
        // relies on it being set.
        this.rtc = (RTC) getWidget();

        timezoneButton.setText(FormatUtils.formatZoneOffset(rtc.getTzName()));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_export_edit_rtc;
    }

    @Override
    protected WidgetType getWidgetType() {
        return WidgetType.RTC;
    }

    /**
     * Left empty because onTimeZoneSelected already writes the chosen zone into rtc.
     */
    @Override
    protected void applyChanges() {
    }

    public void showTimezoneDialog() {
        FragmentManager fm = getSupportFragmentManager();
        Fragment prev = fm.findFragmentByTag("tz_dialog");
        FragmentTransaction ft = fm.beginTransaction();
        // Removing an earlier "tz_dialog" fragment in the same transaction keeps only one picker
        // on screen.
        if (prev != null) {
            ft.remove(prev);
        }

        TimeZonePickerDialog dialog = TimeZonePickerDialog.newInstance(rtc.getTzName());
        dialog.show(ft, "tz_dialog");
    }

    @Override
    public void onTimeZoneSelected(String tzId) {
        // The widget and the button label are changed together, so the label always shows the
        // stored zone.
        this.rtc.setTzName(tzId);
        this.timezoneButton.setText(FormatUtils.formatZoneOffset(tzId));
    }
}
