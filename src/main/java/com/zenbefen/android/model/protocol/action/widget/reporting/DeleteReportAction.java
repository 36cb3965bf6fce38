/*
 * Builds the request that removes one report. ReportAction keeps the project id and the report id,
 * and the body repeats them. Parcelling goes through ReportAction, so this class adds nothing to
 * write or read.
 */
package com.zenbefen.android.model.protocol.action.widget.reporting;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.HardwareMessage;

/**
 * Deletes a report of a project, using command code 79.
 * Only the ids are sent, e.g. "5\012".
 */
public class DeleteReportAction extends ReportAction {

    public DeleteReportAction(int projectId, int reportId) {
        super(projectId, Action.DELETE_REPORT, reportId);
        // The order is project id, then report id; swapping them would send the report id as the
        // project.
        setBody(HardwareMessage.create(projectId, reportId));
    }

    // Parcelling part

    private DeleteReportAction(Parcel in) {
        // Reads only what ReportAction's parcelling wrote.
        super(in);
    }

    /**
     * Android finds this field by name when it unparcels the action.
     */
    public static final Parcelable.Creator<DeleteReportAction> CREATOR =
            new Parcelable.Creator<DeleteReportAction>() {

                @Override
                public DeleteReportAction createFromParcel(Parcel source) {
                    return new DeleteReportAction(source);
                }

                @Override
                public DeleteReportAction[] newArray(int size) {
                    return new DeleteReportAction[size];
                }
            };
}
