/*
 * Adds a day-of-week number, default 1, to the daily report fields. It is written as the last int
 * in the parcel, after everything DailyReportType writes, and read back from that same position.
 */
package com.zenbefen.android.model.widget.other.reporting.types;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.widget.other.reporting.ReportType;

public class WeeklyReportType extends DailyReportType {

    /**
     * A plain int that this class never range-checks.
     */
    public int dayOfTheWeek = 1;

    public static final Parcelable.Creator<WeeklyReportType> CREATOR = new Parcelable.Creator<WeeklyReportType>() {
        @Override
        public WeeklyReportType createFromParcel(Parcel source) {
            return new WeeklyReportType(source);
        }

        @Override
        public WeeklyReportType[] newArray(int size) {
            return new WeeklyReportType[size];
        }
    };

    public WeeklyReportType() {
        super(ReportType.Type.WEEKLY);
    }

    private WeeklyReportType(Parcel source) {
        super(source);
        this.dayOfTheWeek = source.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(dayOfTheWeek);
    }

}
