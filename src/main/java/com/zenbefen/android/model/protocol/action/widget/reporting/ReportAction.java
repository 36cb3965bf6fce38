/*
 * Shared base for report requests that stores the report id alongside the ProjectServerAction
 * state and parcels it after that state.
 */
package com.zenbefen.android.model.protocol.action.widget.reporting;

import android.os.Parcel;

import com.zenbefen.android.model.protocol.action.ProjectServerAction;

/**
 * Base class for Report related actions.
 *
 */
public abstract class ReportAction extends ProjectServerAction {

    private final int reportId;

    /**
     * The constructor is package-private, so only classes in this package can extend it.
     */
    ReportAction(int messageId, short action, int reportId) {
        super(messageId, action);
        this.reportId = reportId;
    }

    public int getReportId() {
        return reportId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    // Parcelling part

    ReportAction(Parcel in) {
        // The report id is read after super(in) to match writeToParcel, which writes it after the
        // base-class fields.
        super(in);
        reportId = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(reportId);
    }
}
