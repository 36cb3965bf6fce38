/*
 * Edits a timer widget through AbstractEditWidgetActivity, which this class supplies with the
 * layout and widget type and which hands over the loaded widget in onWidgetLoaded. That method
 * turns the widget's UTC seconds into Time objects, wires the two time rows to TimePickerDialog
 * and fills the two value fields. Picked times are kept in fields, saved and restored across
 * recreation, and written back with the values in applyChanges, which the base class calls before
 * sending.
 */
package com.zenbefen.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.TextView;

import com.zenbefen.android.R;
import com.zenbefen.android.fragment.picker.TimePickerDialog;
import com.zenbefen.android.model.additional.Time;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.controllers.Timer;
import com.zenbefen.android.util.FormatUtils;
import com.zenbefen.android.widget.pin.NumberEditText;
import com.zenbefen.android.widget.themed.ThemedButton;

/**
 * Edits a timer widget: its start and stop times and the values written at each. Times are stored
 * on the widget as seconds of the day in UTC and shown in the device time zone, as TimerWidget
 * shows them. Done, back or home send the widget to the server and return its "id" with RESULT_OK.
 */
public final class TimerActivity extends AbstractEditWidgetActivity implements TimePickerDialog.TimeSetListener {

    private static final String TAG_START = "start";
    private static final String TAG_STOP = "stop";

    /**
     * The extras are "projId" and "id", names that differ from the other screens and that the base
     * class reads.
     */
    public static Intent createIntent(ProjectDashboardActivity activity, int projectId, Timer timer) {
        Intent intent = new Intent(activity, TimerActivity.class);
        intent.putExtra("projId", projectId);
        intent.putExtra("id", timer.getId());
        return intent;
    }

    private Timer timer;

    private Time startTime;
    private Time stopTime;

    private TextView startView;
    private TextView stopView;
    private NumberEditText startValueEdit;
    private NumberEditText stopValueEdit;

    @Override
    protected int getLayoutId() {
        return R.layout.act_timer;
    }

    @Override
    protected WidgetType getWidgetType() {
        return WidgetType.TIMER;
    }

    @Override
    protected void onWidgetLoaded(Widget widget) {
        timer = (Timer) widget;

        // Stored seconds are UTC; the pickers and labels work in the device zone, and applyChanges
        // converts back to UTC.
        startTime = Time.createTimeFromUTCToDefaultTZ(timer.getStartTime());
        stopTime = Time.createTimeFromUTCToDefaultTZ(timer.getStopTime());

        startView = findViewById(R.id.start_time);
        startView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimePicker(startTime, TAG_START);
            }
        });
        stopView = findViewById(R.id.stop_time);
        stopView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimePicker(stopTime, TAG_STOP);
            }
        });

        // The values default to the widget's high and low, the ones written at start and stop.
        startValueEdit = findViewById(R.id.start_value);
        bindValueEdit(startValueEdit, timer.getStartValue(), timer.getHigh());
        stopValueEdit = findViewById(R.id.stop_value);
        bindValueEdit(stopValueEdit, timer.getStopValue(), timer.getLow());

        ThemedButton doneButton = findViewById(R.id.done_button);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAndFinish();
            }
        });

        updateTimeViews();
    }

    /**
     * Both fields take the widget's pin settings and are clamped to the low..high span in either
     * order, e.g. low 255 and high 0 gives a range of 0 to 255.
     */
    private void bindValueEdit(NumberEditText editText, String value, float defaultValue) {
        editText.applyPinWidget(timer);
        editText.setMinValue(Math.min(timer.getLow(), timer.getHigh()));
        editText.setMaxValue(Math.max(timer.getLow(), timer.getHigh()));
        editText.setForcedMinMax(true);
        // An empty stored value falls back to the given number, so a new timer shows its high at
        // start and its low at stop.
        if (TextUtils.isEmpty(value)) {
            editText.setValue(defaultValue);
        } else {
            editText.setValue(value);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(TAG_START, startTime);
        outState.putParcelable(TAG_STOP, stopTime);
    }

    /**
     * Android calls this after onStart, so the picked times replace those taken from the widget
     * and the labels are redrawn.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        startTime = savedInstanceState.getParcelable(TAG_START);
        stopTime = savedInstanceState.getParcelable(TAG_STOP);
        updateTimeViews();
    }

    private void showTimePicker(Time time, String tag) {
        // Sunrise and sunset are not offered here, seconds are always shown, and 24-hour display
        // follows the device setting, not the widget.
        TimePickerDialog.createWithSunset(time, false, tag)
                .set24Hour(DateFormat.is24HourFormat(this))
                .setSecondsEnabled(true)
                .show(getSupportFragmentManager(), tag);
    }

    @Override
    public void onTimeSet(Time time, String tag) {
        // An unknown tag leaves both times as they are but still redraws.
        if (TAG_START.equals(tag)) {
            startTime = time;
        } else if (TAG_STOP.equals(tag)) {
            stopTime = time;
        }
        updateTimeViews();
    }

    private void updateTimeViews() {
        boolean is24Hour = DateFormat.is24HourFormat(this);
        startView.setText(getString(R.string.format_report_subtitle_start, FormatUtils.formatTime(startTime, is24Hour)));
        stopView.setText(getString(R.string.format_report_subtitle_stop, FormatUtils.formatTime(stopTime, is24Hour)));
    }

    @Override
    protected void applyChanges() {
        // An unset time stays -1 (Time.NEVER), the widget's "no start" or "no stop".
        timer.setStartTime(startTime.toSecondsInUTC());
        timer.setStopTime(stopTime.toSecondsInUTC());
        // Values are stored as the fields' text, which the clamping above kept within the
        // low..high span.
        timer.setStartValue(startValueEdit.getValueAsString());
        timer.setStopValue(stopValueEdit.getValueAsString());
    }
}
