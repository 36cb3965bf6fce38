/*
 * Routes graph data replies to the enhanced-graph widget handler. The sent action supplies the
 * project and widget ids. A binary reply becomes a data response, which is passed to the handler
 * only when the project is known and active and still holds the widget. Any other reply becomes a
 * response without data. Both kinds carry the project id and are returned to the caller whether or
 * not the handler saw them.
 */
package com.zenbefen.android.communication.handlers;

import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.UserProfile;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.protocol.BinaryMessageBase;
import com.zenbefen.android.model.protocol.ResponseWithBody;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.action.widget.graph.GetSuperGraphDataAction;
import com.zenbefen.android.model.protocol.response.GetSuperGraphDataResponse;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.communication.widgets.WidgetHandler;

final class SuperGraphDataOperator extends ResponseHandlers.ResponseHandler {

    @Override
    public ServerResponse handleBody(ResponseWithBody responseWithBody, ServerAction sendAction, CommunicationService service) {
        // Without the original action the reply cannot be tied to a project or widget, so only the
        // message id and status 11 are returned.
        if (sendAction == null) {
            return ServerResponse.obtain(responseWithBody.getMessageId(), (short) 11);
        }

        GetSuperGraphDataAction superGraphDataAction = (GetSuperGraphDataAction) sendAction;
        int projectId = superGraphDataAction.getProjectId();

        if (responseWithBody instanceof BinaryMessageBase) {
            GetSuperGraphDataResponse graphDataResponse = new GetSuperGraphDataResponse(
                    responseWithBody.getMessageId(), superGraphDataAction, ((BinaryMessageBase) responseWithBody).getBody());
            graphDataResponse.setProjectId(projectId);

            Project project = UserProfile.INSTANCE.getProjectById(projectId);
            if (project != null && project.isActive()) {
                Widget widget = project.getWidget(superGraphDataAction.getWidgetId());
                if (widget != null) {
                    // The registry creates this handler on its first request and caches it for
                    // later calls.
                    WidgetHandler widgetHandler = service.widgetHandlerRegistry.getHandler(WidgetType.ENHANCED_GRAPH);
                    if (widgetHandler != null) {
                        widgetHandler.onServerResponse(service.getBaseContext(), project, graphDataResponse);
                    }
                }
            }

            return graphDataResponse;
        } else {
            // Non-binary replies have no data bytes, so the response is built without them and is
            // not forwarded to the widget handler.
            GetSuperGraphDataResponse graphDataResponse = new GetSuperGraphDataResponse(responseWithBody.getMessageId(), true, superGraphDataAction);
            graphDataResponse.setProjectId(projectId);
            return graphDataResponse;
        }
    }

}
