/*
 * Describes each selectable graph window. The tag and label serve the wire and the UI, count times
 * granularity gives the window's length, and helper methods choose Joda-time patterns and x-axis
 * label counts for each period.
 */
package com.zenbefen.android.model.enums;

import static com.zenbefen.android.model.enums.GraphGranularityType.HOURLY;
import static com.zenbefen.android.model.enums.GraphGranularityType.MINUTE;
import static com.zenbefen.android.model.enums.GraphGranularityType.SECOND;
import static com.zenbefen.android.model.enums.GraphGranularityType.DAILY;

/**
 * A graph time window. tag is the name sent to the server and stored in JSON; count is the number
 * of granularity steps the window spans (e.g. DAY is 24 hourly points); label is the text of the
 * period picker. The *_HOURLY variants show the same window as their plain period with hourly
 * instead of daily points.
 */
public enum GraphPeriod {

    /**
     * 60 one-second points, so the window spans one minute.
     */
    LIVE("live", 60, SECOND, "Live"),
    ONE_HOUR("1h", 60, MINUTE, "1h"),
    /**
     * 6*60 = 360 minute points, so the window spans six hours.
     */
    SIX_HOURS("6h", 6 * 60, MINUTE, "6h"),
    DAY("1d", 24, HOURLY, "1d"),
    THREE_DAYS("3d", 3, DAILY, "3d"),
    WEEK("1w", 7, DAILY, "1w"),
    MONTH("1m", 30, DAILY, "1M"),
    THREE_MONTHS("3m", 3 * 30, DAILY, "3M"),
    /**
     * A fixed 365 days; leap days are not counted.
     */
    ONE_YEAR("1y", 365, DAILY, "1y"),
    THREE_DAYS_HOURLY("3d_hourly", 3 * 24, HOURLY, "3d"),
    WEEK_HOURLY("1w_hourly", 7 * 24, HOURLY, "1w"),
    /**
     * 365*24 = 8760 hourly points.
     */
    ONE_YEAR_HOURLY("1y_hourly", 365 * 24, HOURLY, "1y");

    /** Days of the week: one x label per day. */
    private static final int WEEK_LABELS_COUNT = 7;
    /**
     * Upper bound on the number of x labels for periods that are not week periods.
     */
    private static final int DEFAULT_LABELS_COUNT = 6;

    public final String tag;
    public final int count;
    public final GraphGranularityType granularity;
    public final String label;

    GraphPeriod(String tag, int count, GraphGranularityType granularity, String label) {
        this.tag = tag;
        this.count = count;
        this.granularity = granularity;
        this.label = label;
    }

    /**
     * Joda-time pattern of the x axis labels.
     */
    public String getTimeFormat(boolean is24Hours) {
        switch (this) {
            case LIVE:
                return is24Hours ? "HH:mm:ss" : "h:mm:ss a";
            case ONE_HOUR:
            case SIX_HOURS:
            case DAY:
                return is24Hours ? "HH:mm" : "h:mm a";
            case THREE_DAYS:
            case THREE_DAYS_HOURLY:
                // The 12-hour form drops the minutes, e.g. Mon 3 PM.
                return is24Hours ? "EEE HH:mm" : "EEE h a";
            case WEEK:
            case WEEK_HOURLY:
                return "EEE";
            // MONTH, THREE_MONTHS, ONE_YEAR and ONE_YEAR_HOURLY land here and show day and month
            // only.
            default:
                return "dd MMM";
        }
    }

    /**
     * Shorter form of getTimeFormat for narrow axes.
     */
    public String getShortTimeFormat(boolean is24Hours) {
        switch (this) {
            case LIVE:
            case ONE_HOUR:
            case SIX_HOURS:
            case DAY:
                return is24Hours ? "HH:mm" : "h:mm";
            case THREE_DAYS:
            case THREE_DAYS_HOURLY:
                return is24Hours ? "HH" : "h a";
            case WEEK:
            case WEEK_HOURLY:
                return "EEE";
            // The same four periods as the default of getTimeFormat, shown as day and month
            // numbers.
            default:
                return "dd.MM";
        }
    }

    /**
     * True for the periods whose time format shows no day, so a separate date is needed.
     */
    public boolean hasNoDateInFormat() {
        // Lists the same periods as the first case group of getTimeFormat, so changing one list
        // means changing the other.
        return this == LIVE || this == ONE_HOUR || this == SIX_HOURS || this == DAY;
    }

    /**
     * Time format plus the date, for the periods that have no date in getTimeFormat.
     */
    public String getTimeFormatWithDate(boolean is24Hours) {
        // The date is prepended for every period, e.g. WEEK gives dd MMM EEE.
        return "dd MMM " + getTimeFormat(is24Hours);
    }

    /**
     * The week periods put exactly one label per day.
     */
    public boolean isForcedLabelsCount() {
        return this == WEEK || this == WEEK_HOURLY;
    }

    public int getLabelsCount() {
        // Week periods always get 7 labels; the others take count capped at 6, so LIVE gives
        // min(60,6) = 6 and THREE_DAYS gives min(3,6) = 3.
        return isForcedLabelsCount() ? WEEK_LABELS_COUNT : Math.min(count, DEFAULT_LABELS_COUNT);
    }

}
