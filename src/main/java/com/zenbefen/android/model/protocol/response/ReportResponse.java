/*
 * Reply to report requests that keeps the report id. Unlike most responses here, it takes its
 * action id from the caller. This is how one class serves several report actions.
 */
package com.zenbefen.android.model.protocol.response;

import com.zenbefen.android.model.protocol.ServerResponse;

/**
 * Reply to a report action (77 create, 78 update, 80 export). The action id tells them apart;
 * the report id is -1 in the code-only form.
 */
public final class ReportResponse extends ServerResponse {

    private final int reportId;

    public ReportResponse(int messageId, short responseCode) {
        // This form passes no action id to the base class, so the action is whatever
        // ServerResponse's two-argument constructor sets.
        super(messageId, responseCode);
        this.reportId = -1;
    }

    public ReportResponse(int messageId, short responseCode, short actionId, int reportId) {
        // An export of report 12 is built with the export action id and 12.
        super(messageId, responseCode, actionId);
        this.reportId = reportId;
    }

    public int getReportId() {
        return reportId;
    }

}
