/*
 * Shows a time input widget as a formatted time or time range, plus an optional line of selected
 * weekdays. onApplyTheme styles both text views, reads three text sizes from the theme and sets
 * the value color. onWidgetUpdate formats the model's times, picks a label for its days, and
 * chooses the value's text size by whether the days line is shown. The size fields and cached
 * color are shared between these two passes, while title and pin name go through PinNameWidget via
 * the super calls.
 */
package com.zenbefen.android.widget.dashboard.controls2;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;

import androidx.core.widget.TextViewCompat;

import com.zenbefen.android.AppLogger;
import com.zenbefen.android.AppResources.IdRes;
import com.zenbefen.android.AppResources.LayoutRes;
import com.zenbefen.android.AppResources.StringRes;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.additional.Time;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.interfaces.TimeInput;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.styles.TextStyle;
import com.zenbefen.android.themes.styles.widgets.TimeInputStyle;
import com.zenbefen.android.widget.dashboard.factory.PinNameWidget;
import com.zenbefen.android.widget.themed.ThemedTextView;

import java.util.ArrayList;

public class TimeInputViewAdapter extends PinNameWidget {

    /**
     * Indexed by day - 1, so day 1 maps to the first entry and day 7 to the last. Days 6 and 7 are
     * the two entries treated as the weekend below.
     */
    private static final int[] DAY_NAME_IDS = {
            StringRes.monday,
            StringRes.tuesday,
            StringRes.wednesday,
            StringRes.thusday,
            StringRes.friday,
            StringRes.saturday,
            StringRes.sunday,
    };

    private ThemedTextView valueView;
    private ThemedTextView daysView;

    /**
     * Set by onApplyTheme and used as sp sizes in onWidgetUpdate; each stays 0 until then.
     */
    private int smallTextSize;
    private int mediumTextSize;
    private int largeTextSize;

    /**
     * The last color applied to the value view. It is reset on bind so that the first model color
     * that differs is applied.
     */
    private int textColor = 0;

    public TimeInputViewAdapter() {
        super(LayoutRes.control_time_input, WidgetType.TIME_INPUT.getEmptyTitleResId());
    }

    private static String formatTime(Resources resources, TimeInput timeInput, int time) {
        // -2 and -3 mark sunset and sunrise instead of a time of day
        if (time == -2) {
            return resources.getString(StringRes.sunset);
        } else if (time == -3) {
            return resources.getString(StringRes.sunrise);
        } else {
            // Any other value is converted with the model's time zone name and printed using its
            // 24-hour and seconds flags.
            Time t = Time.createTimeFromTZ(time, timeInput.getTzName());
            return t.toString(timeInput.is24HourFormat(), timeInput.isSecondsAllowed());
        }
    }

    @Override
    protected void onBind(Context context, View view, Project project, Widget widget) {
        super.onBind(context, view, project, widget);

        textColor = 0;

        valueView = (ThemedTextView) view.findViewById(IdRes.value);
        // The value stays on one line; onApplyTheme adds uniform autosize for it.
        valueView.setSingleLine();
        daysView = (ThemedTextView) view.findViewById(IdRes.days);
    }

    @Override
    public void onWidgetUpdate(View view, Project project, Widget widget) {
        setTitle(widget.getLabel());
        updatePinName(project, widget);

        TimeInput timeInput = (TimeInput) widget;

        Resources resources = daysView.getResources();

        // When start/stop is allowed, both ends are shown as "start - stop", and either end may be
        // a sunset or sunrise label. Otherwise only the start time is shown.
        if (timeInput.isStartStopAllowed()) {
            String startAt = formatTime(resources, timeInput, timeInput.getStartAt());
            String stopAt = formatTime(resources, timeInput, timeInput.getStopAt());
            valueView.setText(String.format("%s - %s", startAt, stopAt));
        } else {
            String startAt = formatTime(resources, timeInput, timeInput.getStartAt());
            valueView.setText(startAt);
        }

        ArrayList<Integer> days = timeInput.getDays();
        // The days line is hidden when weekday selection is off or no day is chosen. The value
        // then uses the medium size for a range and the large size for a single time, while a
        // visible days line drops it to small.
        if (!timeInput.isDayOfWeekAllowed() || days.isEmpty()) {
            daysView.setVisibility(View.GONE);
            if (timeInput.isStartStopAllowed()) {
                valueView.setTextSize(TypedValue.COMPLEX_UNIT_SP, mediumTextSize);
            } else {
                valueView.setTextSize(TypedValue.COMPLEX_UNIT_SP, largeTextSize);
            }
        } else {
            // The whole-week, weekend and weekday labels are chosen by entry count and by whether
            // 6 and 7 are present. For example, [6, 7] gives the weekend label, [1, 2, 3, 4, 5]
            // gives the weekday label, and [1, 3] falls through to a list of two names.
            if (days.size() == 7) {
                daysView.setText(StringRes.time_all);
            } else if (days.size() == 2 && days.contains(6) && days.contains(7)) {
                daysView.setText(StringRes.time_weekends);
            } else if (days.size() == 5 && !days.contains(6) && !days.contains(7)) {
                daysView.setText(StringRes.time_weekdays);
            } else {
                StringBuilder builder = new StringBuilder();
                for (Integer day : days) {
                    // A day outside 1..7 has no entry in the name table, so it is logged and the
                    // method returns at once. The days line, text size and color then keep their
                    // values from the previous update.
                    if (day < 1 || day > 7) {
                        AppLogger.error("TimeInputViewAdapter", "zero index in days",
                                new IllegalArgumentException());
                        return;
                    }

                    if (builder.length() > 0) {
                        builder.append(", ");
                    }
                    builder.append(resources.getString(DAY_NAME_IDS[day - 1]));
                }
                daysView.setText(builder);
            }
            daysView.setVisibility(View.VISIBLE);
            valueView.setTextSize(TypedValue.COMPLEX_UNIT_SP, smallTextSize);
        }

        if (textColor != timeInput.getColor()) {
            textColor = timeInput.getColor();
            valueView.setTextColor(textColor);
        }
    }

    @Override
    protected void onUnbind(View view) {
        super.onUnbind(view);
        valueView = null;
        daysView = null;
    }

    @Override
    protected void onApplyTheme(Context context, View view, ThemeManager themeManager, AppTheme appTheme, Widget widget) {
        super.onApplyTheme(context, view, themeManager, appTheme, widget);

        TimeInputStyle timeInput = appTheme.widget.timeInput;
        TextStyle textStyle = appTheme.getTextStyle(timeInput.getTimeTextStyle());
        valueView.applyTheme(appTheme, textStyle);
        // Autosize runs from 12 sp up to the theme style's size, in steps of 1 sp.
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(valueView, 12, textStyle.getSize(), 1, TypedValue.COMPLEX_UNIT_SP);

        daysView.applyTheme(appTheme, timeInput.getWeekTextStyle());

        smallTextSize = appTheme.getSmallTextSize();
        mediumTextSize = appTheme.getMediumTextSize();
        largeTextSize = appTheme.getLargeTextSize();

        // The cached color is refreshed along with the view, so onWidgetUpdate reapplies it only
        // when the model's color changes.
        textColor = ((TimeInput) widget).getColor();
        valueView.setTextColor(textColor);
    }
}
