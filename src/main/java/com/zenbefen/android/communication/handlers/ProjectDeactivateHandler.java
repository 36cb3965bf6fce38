/*
 * Handles project deactivation: canHandle clears the active flag and deactivates the project's
 * local, BLE and Bluetooth connections, while handleBody clears the flag again for the id in the
 * reply and confirms with a ProjectDectivatedResponse.
 */
package com.zenbefen.android.communication.handlers;

import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.UserProfile;
import com.zenbefen.android.model.protocol.ResponseWithBody;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.action.project.DeactivateAction;
import com.zenbefen.android.model.protocol.response.ProjectDectivatedResponse;
import com.zenbefen.android.util.NumberParser;

final class ProjectDeactivateHandler extends ResponseHandlers.ResponseHandler {

    @Override
    public ServerResponse handleBody(ResponseWithBody response, ServerAction sentAction,
                                     CommunicationService service) {
        // The body carries the project id as text; an id missing from the profile yields code 11.
        int projectId = NumberParser.parseInt(response.getBodyAsString());
        Project project = UserProfile.INSTANCE.getProjectById(projectId);
        if (project != null) {
            project.setActive(false);
            return new ProjectDectivatedResponse(projectId);
        }

        return ServerResponse.obtain(response.getMessageId(), (short) 11);
    }

    @Override
    public boolean canHandle(ServerAction serverAction, CommunicationService service) {
        DeactivateAction deactivateAction = (DeactivateAction) serverAction;

        Project project = UserProfile.INSTANCE.getProjectById(deactivateAction.getProjectId());
        if (project != null) {
            project.setActive(false);

            //sending deactivation to local connections
            service.localConnections.deactivate(project);
            service.bleConnections.deactivate(project);
            service.bluetoothConnections.deactivate(project);
        }

        // Checked even when the project was unknown, so the wake lock is released as soon as no
        // project in the profile is active.
        if (UserProfile.INSTANCE.hasNoActiveProjects()) {
            service.releaseWakeLock();
        }

        // Always true, whether or not the project was found.
        return true;
    }

}
