/*
 * Row holder for a recurring report: a title/subtitle block with an on/off switch, plus a separate
 * dates text. bind builds the subtitle from the period (daily, weekly on a given day, or monthly)
 * and a time of day shown in the report's own time zone. It sets the switch from the report's
 * active flag and then fills the dates text. An expired daily report shows a highlighted completed
 * line with its start and stop dates and hides the switch; every other report shows its next-run
 * and last-run lines and the switch.
 */
package com.zenbefen.android.widget.reporting.item;

import android.content.Context;
import android.content.res.Resources;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenbefen.android.AppResources;
import com.zenbefen.android.model.widget.other.reporting.Report;
import com.zenbefen.android.model.widget.other.reporting.ReportResult;
import com.zenbefen.android.model.widget.other.reporting.ReportType;
import com.zenbefen.android.model.widget.other.reporting.types.DailyReportType;
import com.zenbefen.android.model.widget.other.reporting.types.WeeklyReportType;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.widget.list.touch.ReportItemCallback;
import com.zenbefen.android.widget.block.SwitchTitleSubtitleBlock;
import com.zenbefen.android.widget.themed.ThemedTextView;
import com.zenbefen.android.widget.themed.switcher.SmallSwitchButton;

import org.apache.commons.lang3.ArrayUtils;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

class RecurringReportHolder extends RecyclerView.ViewHolder implements ReportItemCallback {

    // day numbers starting with Monday, matching DAY_NAME_RES
    private final static int[] WEEK_DAYS = {
            1,
            2,
            3,
            4,
            5,
            6,
            7,
    };

    /**
     * Weekday name strings in the same order as WEEK_DAYS, so an index found in WEEK_DAYS picks
     * the matching name.
     */
    private final static int[] DAY_NAME_RES = {
            AppResources.StringRes.monday,
            AppResources.StringRes.tuesday,
            AppResources.StringRes.wednesday,
            AppResources.StringRes.thusday,
            AppResources.StringRes.friday,
            AppResources.StringRes.saturday,
            AppResources.StringRes.sunday,
    };

    /**
     * Kept so bind can detach and reattach it around setting the checked state.
     */
    private final SmallSwitchButton.OnCheckedChangeListener switchListener;
    private final SwitchTitleSubtitleBlock block;
    private final TextView datesView;

    RecurringReportHolder(View view, SmallSwitchButton.OnCheckedChangeListener switchListener) {
        super(view);
        this.switchListener = switchListener;

        block = view.findViewById(AppResources.IdRes.block);

        final AppTheme theme = ThemeManager.getInstance().getCurrentTheme();
        block.applyTheme(theme);

        datesView = view.findViewById(AppResources.IdRes.dates);
        ThemedTextView.applyStyle(datesView, theme, theme.getTextStyle(theme.devices.getDescriptionTextStyle()));
    }

    void bind(Report report) {
        block.setTitle(report.getName());

        // The time of day comes from the daily type's atTime; other types fall back to the current
        // time.
        long timestamp = System.currentTimeMillis();
        ReportType reportType = report.getReportType();

        boolean daily = false;
        if (reportType instanceof DailyReportType) {
            daily = true;
            DailyReportType dailyReportType = (DailyReportType) reportType;
            timestamp = dailyReportType.atTime;
        }

        Resources resources = block.getResources();

        String periodHeader;
        switch (reportType.getType()) {
            case WEEKLY: {
                if (reportType instanceof WeeklyReportType) {
                    WeeklyReportType weeklyReportType = ((WeeklyReportType) reportType);
                    int dayOfWeek = weeklyReportType.dayOfTheWeek;
                    // Maps the stored day number to its array index: 3 gives index 2 and the third
                    // name, while a number outside 1 to 7 gives -1 and the plain weekly text.
                    int position = ArrayUtils.indexOf(WEEK_DAYS, dayOfWeek);
                    if (position >= 0) {
                        periodHeader = resources.getString(AppResources.StringRes.format_weekly, resources.getString(DAY_NAME_RES[position]));
                    } else {
                        periodHeader = resources.getString(AppResources.StringRes.weekly);
                    }
                } else {
                    periodHeader = resources.getString(AppResources.StringRes.weekly);
                }
                break;
            }
            case MONTHLY: {
                periodHeader = resources.getString(AppResources.StringRes.monthly);
                break;
            }
            // Every type other than weekly or monthly uses the daily header.
            default: {
                periodHeader = resources.getString(AppResources.StringRes.daily);
                break;
            }
        }

        DateTimeZone controlTz = DateTimeZone.getDefault();
        DateTimeZone reportTz;
        // An unknown zone id makes forID throw, and in that case the device's default zone is
        // used.
        try {
            reportTz = DateTimeZone.forID(report.getTzName());
        } catch (IllegalArgumentException iae) {
            reportTz = controlTz;
        }
        // timestamp is read as a UTC instant and moved into the report zone; converting its local
        // date-time to a Date below keeps that zone's wall-clock time when the format prints it.
        DateTime timeMoment = new DateTime(timestamp, DateTimeZone.UTC).withZone(reportTz);

        Context context = block.getContext();

        String time = ReportDateFormatter.TIME_FORMAT.format(timeMoment.toLocalDateTime().toDate());
        block.setSubtitle(resources.getString(AppResources.StringRes.format_report_subtitle_recurring, periodHeader, time));
        // The listener is removed while the state is set, so rebinding a recycled row does not
        // report a change the user never made.
        block.setOnCheckedChangeListener(null);
        block.setChecked(report.isActive());
        block.setOnCheckedChangeListener(switchListener);

        ReportResult result = report.getLastRunResult();
        SpannableStringBuilder builder = new SpannableStringBuilder();
        // The completed layout applies only to expired daily reports, so the cast to
        // DailyReportType below always holds.
        if (result == ReportResult.EXPIRED && daily) {
            builder.append(context.getString(AppResources.StringRes.completed));

            //color completed
            int length = builder.length();

            DailyReportType dailyReportType = (DailyReportType) reportType;
            // Start and stop timestamps are placed in the report zone, while the day words are
            // judged against today in the device zone.
            DateTime startMoment = new DateTime(dailyReportType.startTs, reportTz);
            String startText = ReportDateFormatter.formatSubtitle(context,
                    AppResources.StringRes.format_report_subtitle_start, startMoment, ReportDateFormatter.DATE_FORMAT, ReportDateFormatter.TIME_FORMAT, controlTz);
            builder.append('\n').append(startText);

            DateTime endMoment = new DateTime(dailyReportType.endTs, reportTz);
            String endText = ReportDateFormatter.formatSubtitle(context,
                    AppResources.StringRes.format_report_subtitle_stop, endMoment, ReportDateFormatter.DATE_FORMAT, ReportDateFormatter.TIME_FORMAT, controlTz);
            builder.append('\n').append(endText);

            int primary = ThemeManager.getInstance().getCurrentTheme().getPrimaryColor();
            // Only the completed label, up to length, takes the primary colour; the start and stop
            // lines keep the default text colour.
            builder.setSpan(new ForegroundColorSpan(primary), 0, length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            // Hiding the switch here and showing it in the other branch matters because holders
            // are reused across reports.
            block.hideSwitch();
        } else {
            // A next-run line appears only when a next run time is set; for an expired result it
            // shows the result label in place of a date.
            if (report.getNextReportAt() > 0) {
                if (result == ReportResult.EXPIRED) {
                    builder.append(context.getString(AppResources.StringRes.format_report_subtitle_next, result.getLabel()));
                } else {
                    DateTime moment = new DateTime(report.getNextReportAt(), DateTimeZone.UTC).withZone(controlTz);
                    String timePeriod = ReportDateFormatter.formatSubtitle(context,
                            AppResources.StringRes.format_report_subtitle_next, moment, ReportDateFormatter.DATE_FORMAT, ReportDateFormatter.TIME_FORMAT, controlTz);
                    builder.append(timePeriod);
                }
            }

            // The last-run line goes on a new line; a null or expired result prints only the time,
            // and any other result adds its label.
            if (report.getLastReportAt() > 0) {
                builder.append('\n');

                DateTime moment = new DateTime(report.getLastReportAt(), DateTimeZone.UTC).withZone(controlTz);
                if (result == null || result == ReportResult.EXPIRED) {
                    String timePeriod = ReportDateFormatter.formatSubtitle(context,
                            AppResources.StringRes.format_report_subtitle_last, moment, ReportDateFormatter.DATE_FORMAT, ReportDateFormatter.TIME_FORMAT, controlTz);
                    builder.append(timePeriod);
                } else {
                    String timePeriod = ReportDateFormatter.formatResultSubtitle(context,
                            AppResources.StringRes.format_report_subtitle_last_result, moment, result, ReportDateFormatter.DATE_FORMAT, ReportDateFormatter.TIME_FORMAT, controlTz);
                    builder.append(timePeriod);
                }
            }

            block.showSwitch();
        }

        datesView.setText(builder);
    }

}
