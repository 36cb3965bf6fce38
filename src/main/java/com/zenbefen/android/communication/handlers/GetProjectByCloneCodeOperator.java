/*
 * Turns the server's reply to a clone-code request into a project response. A binary message with
 * a non-null body is parsed as project JSON. The project is marked inactive, reloaded with the
 * hardware models and added to the user profile. Then its push token is sent and a device request
 * for it is queued. Every other reply yields a response holding only the message id and a status
 * code.
 */
package com.zenbefen.android.communication.handlers;

import com.zenbefen.android.BaseApplication;
import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.UserProfile;
import com.zenbefen.android.model.boards.HardwareModelsManager;
import com.zenbefen.android.model.protocol.BinaryMessageBase;
import com.zenbefen.android.model.protocol.Response;
import com.zenbefen.android.model.protocol.ResponseWithBody;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.action.device.GetDevicesAction;
import com.zenbefen.android.model.protocol.response.GetProjectByCloneCodeResponse;
import com.zenbefen.android.util.GsonFactory;

final class GetProjectByCloneCodeOperator extends ResponseHandlers.ResponseHandler {

    @Override
    public ServerResponse handleBody(ResponseWithBody responseWithBody, ServerAction sendAction, CommunicationService service) {
        if (responseWithBody instanceof BinaryMessageBase) {
            String body = responseWithBody.getBodyAsString();

            if (body != null) {
                BaseApplication app = service.app;

                HardwareModelsManager hardwareModelsManager = HardwareModelsManager.getInstance();
                // Loads the hardware models once, when none are present yet, so that reload below
                // has models to work from.
                if (hardwareModelsManager.hasNoModels()) {
                    hardwareModelsManager.load(app);
                }

                //lets reset project active state
                Project project = GsonFactory.getGson().fromJson(body, Project.class);
                project.setActive(false);
                hardwareModelsManager.reload(app, project);
                // The project is added to the profile only after reload has run for it, and both
                // follow-up calls below use this same parsed instance and its id.
                UserProfile.INSTANCE.add(project);

                service.sendPushTokenToProject(project);
                service.sendAction(new GetDevicesAction(project.getId()));
                return new GetProjectByCloneCodeResponse(responseWithBody.getMessageId(), project);
            }
        }

        // Reached when the message is not binary or its body is null: status 200 and no project.
        return new GetProjectByCloneCodeResponse(responseWithBody.getMessageId(), (short) 200);
    }

    @Override
    public ServerResponse handleResponse(Response response, ServerAction sendAction,
                                            CommunicationService service) {
        // Body-less replies pass the server's own response code through unchanged.
        return new GetProjectByCloneCodeResponse(response.getMessageId(), response.getResponseCode());
    }
}
