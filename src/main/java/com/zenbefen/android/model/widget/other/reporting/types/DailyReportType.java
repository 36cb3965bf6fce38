/*
 * Holds the schedule of a daily report: a time of day, a duration mode and a start/end timestamp
 * pair. These fields are written to an Android Parcel after the base ReportType fields. The Parcel
 * constructor must read them in the same order that writeToParcel writes them: atTime, duration
 * index, startTs, endTs. Subclasses append their own fields after these.
 */
package com.zenbefen.android.model.widget.other.reporting.types;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.widget.other.reporting.ReportDuration;
import com.zenbefen.android.model.widget.other.reporting.ReportType;
import com.google.gson.annotations.SerializedName;

public class DailyReportType extends ReportType {

    public long atTime = 0; //time of day
    @SerializedName("durationType")
    public ReportDuration duration = ReportDuration.CUSTOM;
    public long startTs         = 0;
    public long endTs           = 0;

    public static final Parcelable.Creator<DailyReportType> CREATOR = new Parcelable.Creator<DailyReportType>() {
        @Override
        public DailyReportType createFromParcel(Parcel source) {
            return new DailyReportType(source);
        }

        @Override
        public DailyReportType[] newArray(int size) {
            return new DailyReportType[size];
        }
    };

    public DailyReportType() {
        this(Type.DAILY);
    }

    DailyReportType(Parcel source) {
        super(source);
        this.atTime = source.readLong();
        int durationIndex = source.readInt();
        // An index of -1 stands for a null duration, and any other value indexes
        // ReportDuration.values(), so reordering that enum changes which constant a written index
        // decodes to.
        this.duration = durationIndex == -1 ? null : ReportDuration.values()[durationIndex];
        this.startTs = source.readLong();
        this.endTs = source.readLong();
    }

    /**
     * Package-private so the weekly and monthly subclasses can pass their own Type while reusing
     * these fields and the parcel layout.
     */
    DailyReportType(Type type) {
        super(type);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(atTime);
        dest.writeInt(duration == null ? -1 : duration.ordinal());
        dest.writeLong(startTs);
        dest.writeLong(endTs);
    }

}
