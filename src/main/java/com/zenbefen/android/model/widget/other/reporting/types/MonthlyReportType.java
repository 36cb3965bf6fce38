/*
 * Adds a first-or-last day of the month to the daily report fields. The value is written to the
 * parcel after all inherited fields and read back from that same position, with -1 encoding null.
 */
package com.zenbefen.android.model.widget.other.reporting.types;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.widget.other.reporting.ReportType;

public class MonthlyReportType extends DailyReportType {

    public DayOfMonth dayOfMonth = DayOfMonth.FIRST;

    public static final Parcelable.Creator<MonthlyReportType> CREATOR = new Parcelable.Creator<MonthlyReportType>() {
        @Override
        public MonthlyReportType createFromParcel(Parcel source) {
            return new MonthlyReportType(source);
        }

        @Override
        public MonthlyReportType[] newArray(int size) {
            return new MonthlyReportType[size];
        }
    };

    public MonthlyReportType() {
        super(ReportType.Type.MONTHLY);
    }

    private MonthlyReportType(Parcel source) {
        super(source);
        int dayOfMonthIndex = source.readInt();
        // The index is an ordinal of DayOfMonth, so inserting a constant before LAST would decode
        // a written index to a different day.
        this.dayOfMonth = dayOfMonthIndex == -1 ? null : DayOfMonth.values()[dayOfMonthIndex];
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(dayOfMonth == null ? -1 : dayOfMonth.ordinal());
    }

    public enum DayOfMonth {
        FIRST, LAST;
    }

}
