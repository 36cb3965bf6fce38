/*
 * Builds responses like DefaultResponseHandler. After a notification widget is created
 * successfully, it also sends the push token to the project that holds the widget.
 */
package com.zenbefen.android.communication.handlers;

import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.UserProfile;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.protocol.Response;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.action.widget.CreateWidgetAction;

class CreateWidgetHandler extends DefaultResponseHandler {

    /**
     * The push token goes out before the response is built. This happens only for code 200, a
     * CreateWidgetAction of type NOTIFICATION, and a project still found in the user profile; any
     * other case just delegates to the inherited handleResponse.
     */
    @Override
    public ServerResponse handleResponse(Response response, ServerAction action, CommunicationService communicationService) {
        //send the push token once a notification widget is created
        if (response.getResponseCode() == 200 && action instanceof CreateWidgetAction) {
            CreateWidgetAction createWidgetAction = (CreateWidgetAction) action;
            if (createWidgetAction.getWidgetType() == WidgetType.NOTIFICATION) {
                int projectId = createWidgetAction.getProjectId();
                Project project = UserProfile.INSTANCE.getProjectById(projectId);
                if (project != null) {
                    communicationService.sendPushTokenToProject(project);
                }
            }
        }
        return super.handleResponse(response, action, communicationService);
    }

}
