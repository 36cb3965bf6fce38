/*
 * Abstract schedule kind for a report, parcelled only as the ordinal of its Type. The nested enum
 * ties each constant to a concrete subclass, a fresh instance and a display label, and find turns
 * a stored name back into a constant.
 */
package com.zenbefen.android.model.widget.other.reporting;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.widget.other.reporting.types.DailyReportType;
import com.zenbefen.android.model.widget.other.reporting.types.MonthlyReportType;
import com.zenbefen.android.model.widget.other.reporting.types.OneTimeReportType;
import com.zenbefen.android.model.widget.other.reporting.types.WeeklyReportType;

public abstract class ReportType implements Parcelable {

    private Type type;

    public Type getType() {
        return type;
    }

    public ReportType(Type type) {
        this.type = type;
    }

    protected ReportType(Parcel in) {
        int tmpType = in.readInt();
        // -1 decodes to null; other values index Type.values(), so reordering constants would
        // alter decoded parcels.
        this.type = tmpType == -1 ? null : Type.values()[tmpType];
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.type == null ? -1 : this.type.ordinal());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public enum Type {
        ONE_TIME, DAILY, WEEKLY, MONTHLY;

        /**
         * Matches by exact, case-sensitive name; null or an unknown string falls back to ONE_TIME,
         * so "weekly" gives ONE_TIME.
         */
        public static Type find(String typeStr) {
            for (Type type : values()) {
                if (type.toString().equals(typeStr)) {
                    return type;
                }
            }
            return ONE_TIME;
        }

        /**
         * Each call builds a new subclass instance through its no-argument constructor; ONE_TIME
         * takes the default branch.
         */
        public ReportType create() {
            switch (this) {
                case DAILY:
                    return new DailyReportType();
                case WEEKLY:
                    return new WeeklyReportType();
                case MONTHLY:
                    return new MonthlyReportType();
                default:
                    return new OneTimeReportType();
            }
        }

        public Class<? extends ReportType> getReportClass() {
            switch (this) {
                case DAILY:
                    return DailyReportType.class;
                case WEEKLY:
                    return WeeklyReportType.class;
                case MONTHLY:
                    return MonthlyReportType.class;
                default:
                    return OneTimeReportType.class;
            }
        }

        /**
         * Human-readable name per constant, with ONE_TIME shown as One-Time.
         */
        public String getLabel() {
            switch (this) {
                case DAILY:
                    return "Daily";
                case WEEKLY:
                    return "Weekly";
                case MONTHLY:
                    return "Monthly";
                default:
                    return "One-Time";
            }
        }
    }

}
