/*
 * Extends the default reply mapping with one local step: after a successful device delete, the
 * device is taken off the project whose id the request carried.
 */
package com.zenbefen.android.communication.handlers;

import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.UserProfile;
import com.zenbefen.android.model.protocol.Response;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.action.DeviceServerAction;

/**
 * Replies to 44 (delete device). Once the server confirms, the device leaves the local project
 * too, if it is still there.
 */
final class DeleteDeviceHandler extends DefaultResponseHandler {

    @Override
    public ServerResponse handleResponse(Response response, ServerAction action, CommunicationService service) {
        // The default mapping runs first, so the returned response is exactly what
        // DefaultResponseHandler builds; this class only adds the local removal.
        ServerResponse serverResponse = super.handleResponse(response, action, service);
        // On failure, or when the action is not a DeviceServerAction and so has no ids, the local
        // model is left alone; a project missing from the profile is skipped by the null check.
        if (serverResponse.isSuccess() && action instanceof DeviceServerAction) {
            DeviceServerAction deviceAction = (DeviceServerAction) action;
            Project project = UserProfile.INSTANCE.getProjectById(deviceAction.getProjectId());
            if (project != null) {
                project.removeDeviceById(deviceAction.getDeviceId());
            }
        }
        return serverResponse;
    }

}
