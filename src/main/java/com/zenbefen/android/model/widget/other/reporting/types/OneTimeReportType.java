/*
 * Describes a report over a single time span, stored as a length in milliseconds and chosen from a
 * fixed menu. RANGE_VALUES and RANGE_TEXTS are parallel arrays, and getRangeText relies on
 * matching positions to label a stored length. The span is the only field this class adds to the
 * parcel after the base ReportType fields.
 */
package com.zenbefen.android.model.widget.other.reporting.types;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.AppResources.StringRes;
import com.zenbefen.android.model.widget.other.reporting.ReportType;

import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.ArrayUtils;

public class OneTimeReportType extends ReportType {

    public static final long RANGE_DAY      = TimeUnit.DAYS.toMillis(1);
    public static final long RANGE_WEEK     = RANGE_DAY * 7;
    /**
     * A month is taken as 30 days, so this is 2,592,000,000 ms, and the 3- and 6-month ranges are
     * 90 and 180 days.
     */
    public static final long RANGE_MONTH    = RANGE_DAY * 30;
    public static final long RANGE_3MONTH   = RANGE_MONTH * 3;
    public static final long RANGE_6MONTH   = RANGE_MONTH * 6;

    /**
     * Must keep the same order and length as RANGE_VALUES, because both are read at the same
     * index.
     */
    public static final int[] RANGE_TEXTS   = new int[] { StringRes.day, StringRes.week, StringRes.month, StringRes.three_month, StringRes.six_month };
    public static final long[] RANGE_VALUES = new long[] { RANGE_DAY, RANGE_WEEK, RANGE_MONTH, RANGE_3MONTH, RANGE_6MONTH };

    public long rangeMillis = RANGE_DAY;

    public static final Parcelable.Creator<OneTimeReportType> CREATOR = new Parcelable.Creator<OneTimeReportType>() {
        @Override
        public OneTimeReportType createFromParcel(Parcel source) {
            return new OneTimeReportType(source);
        }

        @Override
        public OneTimeReportType[] newArray(int size) {
            return new OneTimeReportType[size];
        }
    };

    public OneTimeReportType() {
        super(Type.ONE_TIME);
    }

    private OneTimeReportType(Parcel source) {
        super(source);
        this.rangeMillis = source.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(rangeMillis);
    }

    /**
     * Matches the exact millisecond value. A length not in the list, such as two days, falls back
     * to index 0 and is labelled as a day before being put into the range format string.
     */
    public static String getRangeText(Context context, long rangeMillis) {
        int ind = ArrayUtils.indexOf(OneTimeReportType.RANGE_VALUES, rangeMillis);
        if (ind < 0) {
            ind = 0;
        }
        String range = context.getString(OneTimeReportType.RANGE_TEXTS[ind]);
        return context.getString(StringRes.format_report_range, range);
    }

}
