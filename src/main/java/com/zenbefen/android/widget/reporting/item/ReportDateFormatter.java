/*
 * Formats report moments as relative or absolute day text with a time, using English medium date
 * and short time formats. Each method first asks dayOffset how many calendar days lie between the
 * moment and now in a given zone. It then uses today, yesterday or tomorrow for offsets 0, 1 and
 * -1, and the full date otherwise. The result is placed into a caller-chosen format string,
 * together with a result label where there is one.
 */
package com.zenbefen.android.widget.reporting.item;

import android.content.Context;

import com.zenbefen.android.AppResources;
import com.zenbefen.android.model.widget.other.reporting.ReportResult;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Days;
import org.joda.time.LocalDate;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

public final class ReportDateFormatter {

    static final DateFormat DATE_FORMAT = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.ENGLISH);
    static final DateFormat TIME_FORMAT = DateFormat.getTimeInstance(DateFormat.SHORT, Locale.ENGLISH);

    /**
     * tzName is used only by dayOffset to find today's date; the moment's own zone decides which
     * calendar day it falls on.
     */
    static String formatSubtitle(Context context, int format, DateTime moment, DateFormat dateFormat, DateFormat timeFormat, DateTimeZone tzName) {
        String date;
        // The moment's wall-clock time in its own zone, as the formats print in the device zone.
        final Date localMoment = moment.toLocalDateTime().toDate();
        final int offsetDay = dayOffset(moment, tzName);
        switch (offsetDay) {
            case 0:
                date = context.getString(AppResources.StringRes.format_report_date, context.getString(AppResources.StringRes.today), timeFormat.format(localMoment));
                break;
            case -1:
                date = context.getString(AppResources.StringRes.format_report_date, context.getString(AppResources.StringRes.tomorrow), timeFormat.format(localMoment));
                break;
            case 1:
                date = context.getString(AppResources.StringRes.format_report_date, context.getString(AppResources.StringRes.yesterday), timeFormat.format(localMoment));
                break;
            default:
                date = context.getString(AppResources.StringRes.format_report_date, dateFormat.format(localMoment), timeFormat.format(localMoment));
        }
        return context.getString(format, date);
    }

    /**
     * Returns just the day word, or the formatted date for any offset beyond one day in either
     * direction.
     */
    public static String formatDay(Context context, DateTime moment, DateFormat dateFormat, DateTimeZone tzName) {
        final int offsetDay = dayOffset(moment, tzName);
        switch (offsetDay) {
            case 0:
                return context.getString(AppResources.StringRes.today);
            case -1:
                return context.getString(AppResources.StringRes.tomorrow);
            case 1:
                return context.getString(AppResources.StringRes.yesterday);
            default:
                return dateFormat.format(moment.toDate());
        }
    }

    /**
     * Unlike formatSubtitle, this formats the moment's instant directly via toDate, and the format
     * string takes the result label as a second argument.
     */
    static String formatResultSubtitle(Context context, int format, DateTime moment, ReportResult result, DateFormat dateFormat, DateFormat timeFormat, DateTimeZone tzName) {
        String date;
        final int offsetDay = dayOffset(moment, tzName);
        switch (offsetDay) {
            case 0:
                date = context.getString(AppResources.StringRes.format_report_date, context.getString(AppResources.StringRes.today), timeFormat.format(moment.toDate()));
                break;
            case -1:
                date = context.getString(AppResources.StringRes.format_report_date, context.getString(AppResources.StringRes.tomorrow), timeFormat.format(moment.toDate()));
                break;
            case 1:
                date = context.getString(AppResources.StringRes.format_report_date, context.getString(AppResources.StringRes.yesterday), timeFormat.format(moment.toDate()));
                break;
            default:
                date = context.getString(AppResources.StringRes.format_report_date, dateFormat.format(moment.toDate()), timeFormat.format(moment.toDate()));
        }
        return context.getString(format, date, result.getLabel());
    }

    /**
     * Days from the moment's local date, in its own zone, to today's date in tzName; a positive
     * value means the moment lies in the past, so a moment on the 10th seen on the 12th gives 2.
     */
    private static int dayOffset(DateTime moment, DateTimeZone tzName) {
        DateTime now = DateTime.now(tzName);
        final LocalDate date = moment.toLocalDate();
        return Days.daysBetween(date, now.toLocalDate()).getDays();
    }

}
