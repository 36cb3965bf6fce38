/*
 * Builds the request to produce and mail one report now. It has the same shape as the delete
 * request and differs only in its action code. The reply is a ReportResponse, which tells the
 * report actions apart by their action id.
 */
package com.zenbefen.android.model.protocol.action.widget.reporting;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.HardwareMessage;

/**
 * Asks the server to generate and mail a report now, using command code 80.
 * Only the ids are sent, e.g. "5\012".
 */
public class ExportReportAction extends ReportAction {

    public ExportReportAction(int projectId, int reportId) {
        super(projectId, Action.EXPORT_REPORT, reportId);
        // Same body form as the delete request: project id first, report id second.
        setBody(HardwareMessage.create(projectId, reportId));
    }

    // Parcelling part

    private ExportReportAction(Parcel in) {
        // State comes only from ReportAction, so nothing else is read.
        super(in);
    }

    /**
     * Looked up by name when unparcelling.
     */
    public static final Parcelable.Creator<ExportReportAction> CREATOR =
            new Parcelable.Creator<ExportReportAction>() {

                @Override
                public ExportReportAction createFromParcel(Parcel source) {
                    return new ExportReportAction(source);
                }

                @Override
                public ExportReportAction[] newArray(int size) {
                    return new ExportReportAction[size];
                }
            };
}
