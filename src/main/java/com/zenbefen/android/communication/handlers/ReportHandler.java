/*
 * Keeps report widgets in step with report actions. canHandle sets a report's generating flag for
 * action id 80. handleBody parses the returned Report and merges it into the project's REPORT
 * widget, and both handleBody and handleResponse clear that flag for action id 80. Results are
 * ReportResponses that carry the action id, report id and project id.
 */
package com.zenbefen.android.communication.handlers;

import android.text.TextUtils;

import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.UserProfile;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.protocol.Response;
import com.zenbefen.android.model.protocol.ResponseWithBody;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.action.widget.reporting.ReportAction;
import com.zenbefen.android.model.protocol.response.ReportResponse;
import com.zenbefen.android.model.widget.other.reporting.Report;
import com.zenbefen.android.model.widget.other.reporting.ReportingWidget;
import com.zenbefen.android.util.GsonFactory;

class ReportHandler extends DefaultResponseHandler {

    @Override
    public boolean canHandle(ServerAction serverAction, CommunicationService service) {
        // Non-report actions, and report actions with other ids, pass with no change; the method
        // always returns true.
        if (serverAction instanceof ReportAction) {
            ReportAction generateAction = (ReportAction) serverAction;
            if (generateAction.getActionId() == 80) {
                int reportId = generateAction.getReportId();

                int projectId = generateAction.getProjectId();
                Project project = UserProfile.INSTANCE.getProjectById(projectId);
                if (project != null) {
                    // A missing project, widget or report skips the flag without any error.
                    ReportingWidget reportingWidget = (ReportingWidget) project.getWidgetByType(WidgetType.REPORT);
                    if (reportingWidget != null) {
                        Report report = reportingWidget.getReport(reportId);
                        if (report != null) {
                            report.setGenerating(true);
                        }
                    }
                }
            }
        }
        return true;
    }

    @Override
    public ServerResponse handleBody(ResponseWithBody response, ServerAction sentAction, CommunicationService service) {
        if (sentAction instanceof ReportAction) {
            ReportAction action = (ReportAction) sentAction;
            int reportId = action.getReportId();

            int projectId = action.getProjectId();

            String reportBody = response.getBodyAsString();
            // An empty or null body leaves the widget unchanged but still returns code 200.
            if (!TextUtils.isEmpty(reportBody)) {
                Report responseReport = GsonFactory.getGson().fromJson(reportBody, Report.class);

                Project project = UserProfile.INSTANCE.getProjectById(projectId);
                if (project != null) {
                    ReportingWidget reportingWidget = (ReportingWidget) project.getWidgetByType(WidgetType.REPORT);
                    if (reportingWidget != null) {
                        Report report = reportingWidget.getReport(reportId);
                        // A report not yet in the widget is appended as parsed; an existing one is
                        // refreshed in place, so the object already in the list stays there.
                        if (report == null) {
                            reportingWidget.getReports().add(responseReport);
                        } else {
                            report.refresh(responseReport);
                            // Only action id 80 ends generation here, undoing the flag set in
                            // canHandle; a newly appended report's flag is left as parsed.
                            if (sentAction.getActionId() == 80) {
                                report.setGenerating(false);
                            }
                        }
                    }
                }
            }

            ReportResponse resultResponse = new ReportResponse(response.getMessageId(),
                    (short) 200, action.getActionId(), reportId);
            resultResponse.setProjectId(projectId);
            return resultResponse;
        } else {
            // A body reply to anything other than a ReportAction gets code 2, with no report id or
            // project id.
            return new ReportResponse(response.getMessageId(), (short) 2);
        }
    }

    @Override
    public ServerResponse handleResponse(Response response, ServerAction sentAction,
                                         CommunicationService service) {
        if (sentAction instanceof ReportAction) {
            ReportAction action = (ReportAction) sentAction;
            int reportId = action.getReportId();

            int projectId = action.getProjectId();

            // The server's own code is passed through, unlike the fixed 200 of a body reply.
            ReportResponse resultResponse = new ReportResponse(response.getMessageId(),
                    response.getResponseCode(), action.getActionId(), reportId);
            resultResponse.setProjectId(projectId);
            // A reply without a body also clears the generating flag for action id 80, so the flag
            // set in canHandle is cleared whatever code comes back.
            if (sentAction.getActionId() == 80) {
                Project project = UserProfile.INSTANCE.getProjectById(projectId);
                if (project != null) {
                    ReportingWidget reportingWidget = (ReportingWidget) project.getWidgetByType(WidgetType.REPORT);
                    if (reportingWidget != null) {
                        Report report = reportingWidget.getReport(reportId);
                        if (report != null) {
                            report.setGenerating(false);
                        }
                    }
                }
            }
            return resultResponse;
        } else {
            // Other actions fall back to the handling inherited from DefaultResponseHandler.
            return super.handleResponse(response, sentAction, service);
        }
    }

}
