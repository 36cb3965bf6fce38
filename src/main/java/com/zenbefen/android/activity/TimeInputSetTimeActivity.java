/*
 * Edits what a time input widget sends and writes it to the widget's pin. onCreate finds the
 * widget from the intent ids, closes unless it is a TimeInput, and shows only the controls the
 * widget allows: start always, stop for ranges, days for weekday selection. Picked times live in
 * startTime and stopTime, survive recreation through the saved state, and come back from
 * TimePickerDialog through onTimeSet, which tells start from stop by the dialog tag. saveAndFinish
 * builds the pin value, updates the local widget with the same data and sends a WriteValueAction
 * before returning.
 */
package com.zenbefen.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zenbefen.android.R;
import com.zenbefen.android.fragment.picker.TimePickerDialog;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.UserProfile;
import com.zenbefen.android.model.additional.Time;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.protocol.HardwareMessage;
import com.zenbefen.android.model.protocol.action.widget.WriteValueAction;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.interfaces.TimeInput;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.widget.themed.DaysSegmentedSwitch;
import com.zenbefen.android.widget.themed.ThemedButton;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;

/**
 * Sets what a time input widget sends: the start time, the stop time when the widget allows a
 * range, and the days when it allows days of the week. Extras "projectId" and "widgetId". Done
 * writes "start\0stop\0timezone\0days" to the widget's pin, the form TimeInput.setValue reads.
 */
public final class TimeInputSetTimeActivity extends AbstractActivity implements TimePickerDialog.TimeSetListener {

    /**
     * Each tag does three jobs: saved-state key, fragment tag of the picker and the switch in
     * onTimeSet, so start and stop must keep distinct tags.
     */
    private static final String TAG_START = "start";
    private static final String TAG_STOP = "stop";

    private int projectId;
    private TimeInput timeInput;

    private Time startTime;
    private Time stopTime;

    private TextView startView;
    private TextView stopView;
    private DaysSegmentedSwitch daysSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_time_input_set_time);
        enableBackNavigation();

        // Missing extras give -1; the instanceof check below then closes the activity, because it
        // is false for a null widget.
        projectId = getIntent().getIntExtra("projectId", -1);
        int widgetId = getIntent().getIntExtra("widgetId", -1);

        Project project = UserProfile.INSTANCE.getProjectById(projectId);
        Widget widget = project == null ? null : project.getWidget(widgetId);
        if (!(widget instanceof TimeInput)) {
            finish();
            return;
        }
        timeInput = (TimeInput) widget;

        setTitle(TextUtils.isEmpty(timeInput.getLabel())
                ? getString(WidgetType.TIME_INPUT.getEmptyTitleResId())
                : timeInput.getLabel());

        // Start and stop are kept as seconds of the day in the widget's time zone.
        String tzName = timeInput.getTzName();
        // After recreation the picked but unsaved times win over the widget's stored ones; the day
        // switch is set from the widget either way.
        if (savedInstanceState != null) {
            startTime = savedInstanceState.getParcelable(TAG_START);
            stopTime = savedInstanceState.getParcelable(TAG_STOP);
        } else {
            // Both conversions use the widget's own zone, the same zone saveAndFinish converts
            // back with, so an unchanged time is written back as the same seconds.
            startTime = Time.createTimeFromTZ(timeInput.getStartAt(), tzName);
            stopTime = Time.createTimeFromTZ(timeInput.getStopAt(), tzName);
        }

        startView = findViewById(R.id.start_time);
        startView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimePicker(startTime, TAG_START);
            }
        });

        stopView = findViewById(R.id.stop_time);
        // With no range only the click handler and visibility change; stopTime is still kept and
        // formatted but never written.
        if (timeInput.isStartStopAllowed()) {
            stopView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTimePicker(stopTime, TAG_STOP);
                }
            });
        } else {
            stopView.setVisibility(View.GONE);
        }

        daysSwitch = findViewById(R.id.days);
        if (timeInput.isDayOfWeekAllowed()) {
            daysSwitch.setOneDaySelection(false);
            ArrayList<Integer> days = timeInput.getDays();
            // The switch takes a primitive array, so the list of day numbers is copied into one of
            // the same length; an empty list selects nothing.
            int[] selected = new int[days.size()];
            for (int i = 0; i < selected.length; i++) {
                selected[i] = days.get(i);
            }
            daysSwitch.setSelected(selected);
        } else {
            daysSwitch.setVisibility(View.GONE);
        }

        ThemedButton doneButton = findViewById(R.id.done_button);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAndFinish();
            }
        });

        // Must run after both text views are found, since it writes to them unconditionally.
        updateTimeViews();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(TAG_START, startTime);
        outState.putParcelable(TAG_STOP, stopTime);
    }

    @Override
    protected void applyTheme() {
        super.applyTheme();
        AppTheme appTheme = getAppTheme();
        findViewById(R.id.layout_top).setBackgroundColor(
                appTheme.parseColor(appTheme.widgetSettings.body.getBackgroundColor()));
    }

    private void showTimePicker(Time time, String tag) {
        // Sunrise/sunset choices, 24-hour display and seconds all follow the widget's settings, so
        // the picker cannot offer a time the widget does not accept.
        TimePickerDialog.createWithSunset(time, timeInput.isSunsetSunriseAllowed(), tag)
                .set24Hour(timeInput.is24HourFormat())
                .setSecondsEnabled(timeInput.isSecondsAllowed())
                .show(getSupportFragmentManager(), tag);
    }

    @Override
    public void onTimeSet(Time time, String tag) {
        // An unknown tag changes no time but still redraws the views.
        if (TAG_START.equals(tag)) {
            startTime = time;
        } else if (TAG_STOP.equals(tag)) {
            stopTime = time;
        }
        updateTimeViews();
    }

    private void updateTimeViews() {
        boolean is24Hour = timeInput.is24HourFormat();
        boolean seconds = timeInput.isSecondsAllowed();
        startView.setText(getString(R.string.format_report_subtitle_start, formatTime(startTime, is24Hour, seconds)));
        stopView.setText(getString(R.string.format_report_subtitle_stop, formatTime(stopTime, is24Hour, seconds)));
    }

    private String formatTime(Time time, boolean is24Hour, boolean seconds) {
        // Sunrise and sunset are checked before the clock format, since such a Time has no fixed
        // time of day to print.
        if (time.isSunrise()) {
            return getString(R.string.sunrise);
        } else if (time.isSunset()) {
            return getString(R.string.sunset);
        }
        return time.toString(is24Hour, seconds);
    }

    /**
     * Stores the new times and days on the widget, writes them to its pin and returns "widget_id".
     */
    private void saveAndFinish() {
        String tzName = timeInput.getTzName();
        String start = startTime.toSecondsInTZasString(tzName);
        // Without a range the stop field is an empty string, so the value keeps its four fields in
        // the same positions.
        String stop = timeInput.isStartStopAllowed() ? stopTime.toSecondsInTZasString(tzName) : "";

        ArrayList<Integer> days = new ArrayList<>();
        if (timeInput.isDayOfWeekAllowed()) {
            // Only 1 to 7 pass and repeats are dropped in order seen, e.g. a selection of 0, 3, 3,
            // 5 keeps 3 and 5, joined with TimeInput.DAYS_DELIMITER; with days not allowed the
            // field is empty.
            for (int day : daysSwitch.getSelection()) {
                // The switch starts with a single 0 for "no day".
                if (day >= 1 && day <= 7 && !days.contains(day)) {
                    days.add(day);
                }
            }
        }

        String value = HardwareMessage.create(start, stop, tzName, StringUtils.join(days, TimeInput.DAYS_DELIMITER));
        // The seconds are parsed back from the same strings that went into the value, so the local
        // widget matches what is sent to the pin.
        timeInput.setStartAt(Time.intFromString(start));
        timeInput.setStopAt(Time.intFromString(stop));
        timeInput.setDays(days);
        timeInput.setValue(value);

        // The local widget is updated first, so the dashboard shows the new value once "widget_id"
        // comes back, without waiting for the server.
        sendAction(WriteValueAction.obtain(timeInput, value, projectId));

        Intent intent = new Intent();
        intent.putExtra("widget_id", timeInput.getId());
        setResult(RESULT_OK, intent);
        finish();
    }
}
