/*
 * Handles project activation: canHandle marks the project active, activates its local, BLE and
 * Bluetooth connections and asks for its devices, while handleBody turns the server's confirmation
 * into a ProjectActivatedResponse.
 */
package com.zenbefen.android.communication.handlers;

import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.UserProfile;
import com.zenbefen.android.model.protocol.ResponseWithBody;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.action.device.GetDevicesAction;
import com.zenbefen.android.model.protocol.action.project.ActivateAction;
import com.zenbefen.android.model.protocol.action.user.LoadProfileAction;
import com.zenbefen.android.model.protocol.response.ProjectActivatedResponse;
import com.zenbefen.android.util.NumberParser;

final class ProjectActivateHandler extends ResponseHandlers.ResponseHandler {

    @Override
    public ServerResponse handleBody(ResponseWithBody response, ServerAction sentAction,
                                     CommunicationService service) {
        // The body is the project id as text; a known project that is not yet marked active is
        // reloaded through a LoadProfileAction for that id.
        int projectId = NumberParser.parseInt(response.getBodyAsString());
        Project project = UserProfile.INSTANCE.getProjectById(projectId);
        if (project != null) {
            if (!project.isActive()) {
                service.sendAction(new LoadProfileAction(projectId));
            }
            return new ProjectActivatedResponse(projectId);
        }
        // An id that is not in the profile yields code 11 for this message.
        return ServerResponse.obtain(response.getMessageId(), (short) 11);
    }

    @Override
    public boolean canHandle(ServerAction serverAction, CommunicationService service) {
        // Expects an ActivateAction; any other action type fails on this cast.
        ActivateAction activateAction = (ActivateAction) serverAction;
        int projectId = activateAction.getProjectId();

        Project project = UserProfile.INSTANCE.getProjectById(projectId);
        if (project != null) {
            project.setActive(true);

            //sending activate to local connections
            service.localConnections.activate(project);
            service.bleConnections.activate(project);
            service.bluetoothConnections.activate(project);

            //acquire wake lock
            service.acquireWakeLock();
        }

        // Sent even when the project is not in the profile, and the method always returns true.
        service.sendAction(new GetDevicesAction(projectId));

        return true;
    }

}
