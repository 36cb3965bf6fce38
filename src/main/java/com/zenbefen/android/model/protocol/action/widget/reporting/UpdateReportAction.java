/*
 * Builds the request that sends an edited Report to the server as JSON, tagged UPDATE_REPORT. The
 * report id is kept in the ReportAction base. describeContents and writeToParcel are inherited
 * unchanged, so the parcel holds only the base-class state and the report id, which CREATOR reads
 * back through the private Parcel constructor.
 */
package com.zenbefen.android.model.protocol.action.widget.reporting;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.HardwareMessage;
import com.zenbefen.android.model.widget.other.reporting.Report;
import com.zenbefen.android.util.GsonFactory;

/**
 * Action used to tell server about updated {@link Report}.
 *
 */
public class UpdateReportAction extends ReportAction {

    public UpdateReportAction(int messageId, Report report) {
        super(messageId, Action.UPDATE_REPORT, report.getId());
        // The report is serialized at construction, and it must be non-null because getId is
        // called on it first.
        setBody(HardwareMessage.create(messageId, GsonFactory.getGson().toJson(report)));
    }

    // Parcelling part

    private UpdateReportAction(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<UpdateReportAction> CREATOR =
            new Parcelable.Creator<UpdateReportAction>() {

                @Override
                public UpdateReportAction createFromParcel(Parcel source) {
                    return new UpdateReportAction(source);
                }

                @Override
                public UpdateReportAction[] newArray(int size) {
                    return new UpdateReportAction[size];
                }
            };
}
