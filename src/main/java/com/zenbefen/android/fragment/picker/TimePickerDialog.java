/*
 * Bottom-sheet dialog that lets the user pick an hour, a minute and optionally a second on
 * scrolling wheels, in 12- or 24-hour form, and hands the result to the host activity and/or
 * parent fragment through TimeSetListener. Callers build it with createWithSunset or newInstance,
 * then may chain set24Hour and setSecondsEnabled before it is shown. onCreateDialog loads tag,
 * time and sunset from the arguments or from saved state. createView turns the stored hour into
 * wheel positions, and saveTime reverses that conversion when the close action is tapped. With
 * sunset on, the hour wheel's first two positions hide the other wheels.
 */
package com.zenbefen.android.fragment.picker;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.view.menu.ActionMenuItemView;

import com.zenbefen.android.AppLogger;
import com.zenbefen.android.AppResources;
import com.zenbefen.android.fragment.PickerBottomSheetFragment;
import com.zenbefen.android.model.additional.Time;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeUtils;
import com.zenbefen.android.widget.pickers.AmPmWheel;
import com.zenbefen.android.widget.pickers.TimeWheel;
import com.zenbefen.android.widget.themed.ThemedToolbar;
import com.zenbefen.android.widget.wheel.WheelRecyclerView;

/**
 * Time picker dialog user to choose time.
 *
 */
public final class TimePickerDialog extends PickerBottomSheetFragment {

    /**
     * Implemented by the host activity or parent fragment; saveTime and resetTime call each one
     * that implements it, so both may receive the same result.
     */
    public interface TimeSetListener {
        void onTimeSet(Time time, String tag);
    }

    /**
     * Caller-supplied tag echoed back in every callback, which lets a listener tell which picker
     * answered.
     */
    private String tag;
    private ThemedToolbar toolbar;

    private WheelRecyclerView hourWheel;
    private WheelRecyclerView minuteWheel;
    /**
     * Null when the inflated layout has no period wheel; every use below checks for that.
     */
    private WheelRecyclerView periodWheel;
    private WheelRecyclerView secondWheel;

    private boolean is24Hour;
    private boolean sunset;
    /**
     * Picked time; createView fills it with 00:00:00 when absent, and saveTime writes the wheel
     * values into this same object before passing it on.
     */
    private Time time;
    private boolean secondsOn;

    private final WheelRecyclerView.OnSelectionChangedListener selectionListener = new WheelRecyclerView.OnSelectionChangedListener() {
        @Override
        public void onSelectionChanged(int position, boolean fromUser) {
            // Only user scrolls toggle visibility, so the programmatic setSelection in createView
            // leaves the wheels alone and createView sets the initial state itself. INVISIBLE
            // keeps the hidden wheels' space, so the layout does not shift.
            if (sunset && fromUser) {
                if (position < 2) {
                    minuteWheel.setVisibility(View.INVISIBLE);
                    // Checked so that a seconds wheel made GONE when seconds are off is never
                    // turned visible here.
                    if (secondsOn) {
                        secondWheel.setVisibility(View.INVISIBLE);
                    }
                    if (periodWheel != null) {
                        periodWheel.setVisibility(View.INVISIBLE);
                    }
                } else {
                    minuteWheel.setVisibility(View.VISIBLE);
                    if (secondsOn) {
                        secondWheel.setVisibility(View.VISIBLE);
                    }
                    if (periodWheel != null) {
                        periodWheel.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    };

    public TimePickerDialog() {
        super();
    }

    /**
     * Only tag, time and sunset go into the arguments; is24Hour and secondsOn live in fields and
     * survive recreation only through onSaveInstanceState.
     */
    public static TimePickerDialog createWithSunset(Time time, boolean sunset, String tag) {
        Bundle args = new Bundle(3);
        args.putString("tag", tag);
        args.putParcelable("timerdate", time);
        args.putBoolean("sunset", sunset);

        TimePickerDialog timePickerDialog = new TimePickerDialog();
        timePickerDialog.setArguments(args);
        return timePickerDialog;
    }

    public static TimePickerDialog newInstance(Time time, String tag) {
        return createWithSunset(time, false, tag).set24Hour(false);
    }

    /**
     * Must be called before the view is built, since createView picks the layout and the hour
     * range from it; returns this for chaining.
     */
    public TimePickerDialog set24Hour(boolean is24Hour) {
        this.is24Hour = is24Hour;
        return this;
    }

    public TimePickerDialog setSecondsEnabled(boolean secondsEnabled) {
        this.secondsOn = secondsEnabled;
        return this;
    }

    /**
     * Relies on toolbar, which createView assigns, so the view must already exist when this runs.
     */
    @Override
    protected void styleView(View view, @NonNull AppTheme theme) {
        super.styleView(view, theme);

        toolbar.onThemeChanged(theme);
        ThemeUtils.applyThemeToView((ActionMenuItemView) view.findViewById(AppResources.IdRes.action_close), theme);
        ThemeUtils.applyThemeToView((ActionMenuItemView) view.findViewById(AppResources.IdRes.action_reset), theme);
    }

    @Override
    protected View createView(LayoutInflater inflater) {
        Context context = inflater.getContext();
        View dialogView = inflater.inflate(is24Hour ? AppResources.LayoutRes.dlg_time_select_24h : AppResources.LayoutRes.dlg_time_select_12h, null);

        hourWheel = (WheelRecyclerView) dialogView.findViewById(AppResources.IdRes.wheel_hour);
        hourWheel.setOnSelectionChanged(selectionListener);

        minuteWheel = (WheelRecyclerView) dialogView.findViewById(AppResources.IdRes.wheel_minute);
        secondWheel = (WheelRecyclerView) dialogView.findViewById(AppResources.IdRes.wheel_sec);
        periodWheel = (WheelRecyclerView) dialogView.findViewById(AppResources.IdRes.wheel_period);

        int hour = 0;

        int pmPosition = 1;
        // A missing time becomes midnight with hour left at 0; a "never" time is forced to hour 0
        // as well, which changes the stored object.
        if (time == null) {
            time = new Time();
            time.setHour(0);
            time.setMin(0);
            time.setSec(0);
        } else {
            if (time.isNever()) {
                hour = 0;
                time.setHour(hour);
            } else {
                hour = time.getHour();
            }
        }

        // Maps a 0–23 hour to a 1–12 wheel value plus pmPosition, where 1 marks hours 0–11 and 0
        // marks hours 12–23. For example, 0 gives 12 with 1, 15 gives 3 with 0, and 12 stays 12
        // with 0. Negative hours skip this step and are looked up unchanged.
        if (hour >= 0 && !is24Hour) {
            if (hour == 0) {
                hour = 12;
                pmPosition = 1;
            } else if (hour >= 12) {
                pmPosition = 0;
                if (hour > 12) {
                    hour -= 12;
                }
            } else {
                pmPosition = 1;
            }
        }

        int hoursLen;
        // The value given to TimeWheel grows by 2 when sunset is on, in both modes.
        if (is24Hour) {
            hoursLen = sunset ? 4 : 2;
        } else {
            hoursLen = sunset ? 5 : 3;
        }

        TimeWheel timeTimeWheel = new TimeWheel(context, hoursLen);
        hourWheel.setAdapter(timeTimeWheel);

        int pos = timeTimeWheel.indexOf(hour);
        hourWheel.setSelection(pos);

        TimeWheel minuteTimeWheel = new TimeWheel(context, 1);
        minuteWheel.setAdapter(minuteTimeWheel);

        pos = minuteTimeWheel.indexOf(time.getMin());
        minuteWheel.setSelection(pos);

        // The seconds wheel is always filled and positioned, even when it is hidden below, because
        // saveTime reads its selection unconditionally.
        TimeWheel secondTimeWheel = new TimeWheel(context, 0);
        secondWheel.setAdapter(secondTimeWheel);

        pos = secondTimeWheel.indexOf(time.getSec());
        secondWheel.setSelection(pos);

        if (periodWheel != null) {
            AmPmWheel ampmTimeWheel = new AmPmWheel();
            periodWheel.setAdapter(ampmTimeWheel);
            // XOR flips pmPosition into the period index that saveTime expects: 15:00 gives
            // pmPosition 0 and index 1, and midnight gives 1 and index 0.
            periodWheel.setSelection(pmPosition ^ 1);
        }

        if (!secondsOn) {
            secondWheel.setVisibility(View.GONE);
            dialogView.findViewById(AppResources.IdRes.separator_sec).setVisibility(View.GONE);
        }

        // Reproduces the listener's hiding for a time already at sunset or sunrise, since the
        // initial selection does not trigger the listener.
        if (sunset && (time.isSunset() || time.isSunrise())) {
            minuteWheel.setVisibility(View.INVISIBLE);
            if (secondsOn) {
                secondWheel.setVisibility(View.INVISIBLE);
            }
            if (periodWheel != null) {
                periodWheel.setVisibility(View.INVISIBLE);
            }
        }

        toolbar = (ThemedToolbar) dialogView.findViewById(AppResources.IdRes.toolbar);
        toolbar.setTitle(AppResources.StringRes.title_time_picker);
        toolbar.inflateMenu(AppResources.MenuRes.time_dialog);
        ((ActionMenuItemView) dialogView.findViewById(AppResources.IdRes.action_close)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close both reports the picked time and dismisses; dismissAllowingStateLoss lets
                // this run even after the host's state was saved.
                saveTime();
                TimePickerDialog.this.dismissAllowingStateLoss();
            }
        });
        ((ActionMenuItemView) dialogView.findViewById(AppResources.IdRes.action_reset)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset reports a fresh new Time() instead of the wheel values.
                resetTime();
                TimePickerDialog.this.dismissAllowingStateLoss();
            }
        });

        return dialogView;
    }

    private void resetTime() {
        // Each listener gets its own new Time(), so the two receivers never share one object here.
        if (getActivity() instanceof TimeSetListener) {
            ((TimeSetListener) getActivity()).onTimeSet(new Time(), tag);
        }
        if (getParentFragment() instanceof TimeSetListener) {
            ((TimeSetListener) getParentFragment()).onTimeSet(new Time(), tag);
        }
    }

    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Bundle args;
        // First creation reads the arguments. Recreation reads the saved state, which
        // onSaveInstanceState fills under the same keys plus the two mode flags; each flag
        // defaults to true when absent.
        if (savedInstanceState == null) {
            args = getArguments();
        } else {
            is24Hour = savedInstanceState.getBoolean("24Hour", true);
            secondsOn = savedInstanceState.getBoolean("secOn", true);
            args = savedInstanceState;
        }
        if (args != null) {
            tag = args.getString("tag");
            time = args.getParcelable("timerdate");
            sunset = args.getBoolean("sunset", false);
        }
        // Whichever bundle was chosen, the arguments or the saved state, is what the base class
        // receives.
        return super.onCreateDialog(args);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("timerdate", time);
        outState.putString("tag", tag);
        outState.putBoolean("sunset", sunset);
        outState.putBoolean("24Hour", is24Hour);
        outState.putBoolean("secOn", secondsOn);
    }

    /**
     * Reverses createView's mapping: reads the wheel items, converts a 12-hour value back to 0–23
     * using the period index, stores the result into time and notifies the listeners. For example,
     * hour 3 with index 1 becomes 15, 12 with index 0 becomes 0, and 12 with index 1 stays 12.
     */
    private void saveTime() {
        int pos = hourWheel.getSelection();
        int hour = ((TimeWheel) hourWheel.getAdapter()).getItem(pos);

        time.setHour(hour);
        // A negative hour stores zero minutes and seconds and skips the period conversion.
        if (hour < 0) {
            time.setMin(0);
            time.setSec(0);
        } else {
            int min = ((TimeWheel) minuteWheel.getAdapter()).getItem(minuteWheel.getSelection());
            int sec = ((TimeWheel) secondWheel.getAdapter()).getItem(secondWheel.getSelection());

            time.setMin(min);
            time.setSec(sec);

            if (periodWheel != null) {
                int ampm = periodWheel.getSelection();
                if (ampm == 1) {
                    if (hour != 12) {
                        time.setHour(hour + 12);
                    }
                } else {
                    if (hour == 12) {
                        time.setHour(0);
                    }
                }
            }
        }
        // Logs the wheel hour next to the stored 24-hour value.
        AppLogger.debug("HOUR={} SET={}", hour, time.getHour());

        // Both receivers get the same mutated time object.
        if (getActivity() instanceof TimeSetListener) {
            ((TimeSetListener) getActivity()).onTimeSet(time, tag);
        }
        if (getParentFragment() instanceof TimeSetListener) {
            ((TimeSetListener) getParentFragment()).onTimeSet(time, tag);
        }
    }

}
