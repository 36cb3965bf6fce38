/*
 * Row holder for a one-time report, made of a title/subtitle block with a right-hand send icon
 * plus a separate dates line. The constructor wires the icon click listener and applies theme
 * styles once. bind then fills the row from a Report each time the holder is reused. Time range,
 * icon visibility and the dates line all depend on the report's current state, so each is reset on
 * every bind.
 */
package com.zenbefen.android.widget.reporting.item;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenbefen.android.AppResources;
import com.zenbefen.android.model.widget.other.reporting.Report;
import com.zenbefen.android.model.widget.other.reporting.ReportResult;
import com.zenbefen.android.model.widget.other.reporting.ReportType;
import com.zenbefen.android.model.widget.other.reporting.types.OneTimeReportType;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.widget.list.touch.ReportItemCallback;
import com.zenbefen.android.widget.block.TitleSubtitleRightIconBlock;
import com.zenbefen.android.widget.themed.ThemedTextView;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

class OneTimeReportHolder extends RecyclerView.ViewHolder implements ReportItemCallback {

    private final TitleSubtitleRightIconBlock block;

    private final TextView datesView;

    OneTimeReportHolder(View view, View.OnClickListener iconListener) {
        super(view);

        block = view.findViewById(AppResources.IdRes.block);
        block.setRightIcon(AppResources.DrawableRes.icn_sendreport);
        block.setOnRightIconClickListener(iconListener);

        datesView = view.findViewById(AppResources.IdRes.dates);

        AppTheme theme = ThemeManager.getInstance().getCurrentTheme();

        block.applyTheme(theme);
        block.setRightIconColor(theme.getPrimaryColor());

        ThemedTextView.applyStyle(datesView, theme, theme.getTextStyle(theme.devices.getDescriptionTextStyle()));
    }

    void bind(Report report) {
        block.setTitle(report.getName());

        // Falls back to a one-day range when the report type is not one-time; the range is turned
        // into localized text and lowercased for the subtitle.
        long periodSize = OneTimeReportType.RANGE_DAY;
        ReportType reportType = report.getReportType();
        if (reportType instanceof OneTimeReportType) {
            OneTimeReportType oneTimeReportType = (OneTimeReportType) reportType;
            periodSize = oneTimeReportType.rangeMillis;
        }
        Resources resources = block.getResources();
        block.setSubtitle(resources.getString(AppResources.StringRes.format_report_subtitle_onetime,
                OneTimeReportType.getRangeText(block.getContext(), periodSize).toLowerCase()));

        // The send icon is hidden while the report is generating and shown again otherwise,
        // because a recycled holder may still have it hidden.
        if (report.isGenerating()) {
            block.hideRightIcon();
        } else {
            block.showRightIcon();
        }

        DateTimeZone controlTz = DateTimeZone.getDefault();
        Context context = datesView.getContext();
        // A zero or negative last-report time means there is no previous run, so the dates line is
        // hidden; otherwise it is shown and filled.
        if (report.getLastReportAt() > 0) {
            StringBuilder datesText = new StringBuilder();

            // The stored time is a UTC instant shown in the device's default zone; with no last
            // result only the time is printed, otherwise the result label is printed too.
            DateTime moment = new DateTime(report.getLastReportAt(), DateTimeZone.UTC).withZone(controlTz);
            ReportResult result = report.getLastRunResult();
            if (result == null) {
                String timePeriod = ReportDateFormatter.formatSubtitle(context,
                        AppResources.StringRes.format_report_subtitle_last, moment, ReportDateFormatter.DATE_FORMAT, ReportDateFormatter.TIME_FORMAT, controlTz);
                datesText.append(timePeriod);
            } else {
                String timePeriod = ReportDateFormatter.formatResultSubtitle(context,
                        AppResources.StringRes.format_report_subtitle_last_result, moment, result, ReportDateFormatter.DATE_FORMAT, ReportDateFormatter.TIME_FORMAT, controlTz);
                datesText.append(timePeriod);
            }

            if (datesView.getVisibility() == View.GONE) {
                datesView.setVisibility(View.VISIBLE);
            }
            datesView.setText(datesText.toString());
        } else {
            if (datesView.getVisibility() == View.VISIBLE) {
                datesView.setVisibility(View.GONE);
            }
        }
    }

}
