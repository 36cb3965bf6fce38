/*
 * Handles replies to energy-related project actions by refreshing local project state. Both reply
 * shapes set the project id, and when the project is in the user profile they reload its hardware
 * models and apply the project state through the inherited applyProjectState. A reply without a
 * body also sends a fresh GetEnergyAction so the energy figure is requested again.
 */
package com.zenbefen.android.communication.handlers;

import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.UserProfile;
import com.zenbefen.android.model.boards.HardwareModelsManager;
import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.Response;
import com.zenbefen.android.model.protocol.ResponseWithBody;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.action.ProjectServerAction;
import com.zenbefen.android.model.protocol.action.user.GetEnergyAction;

class EnergyHandler extends ProjectHandlerBase {

    EnergyHandler() {
    }

    @Override
    public ServerResponse handleBody(ResponseWithBody response, ServerAction action, CommunicationService communicationService) {
        // A body reply is always reported with code 200 and fixed action code 21; the body itself
        // is not read.
        ServerResponse serverResponse = ServerResponse.obtain(response.getMessageId(), (short) 200, (short) 21);
        if (action instanceof ProjectServerAction) {
            ProjectServerAction projectAction = (ProjectServerAction) action;
            int projectId = projectAction.getProjectId();
            serverResponse.setProjectId(projectId);

            Project project = UserProfile.INSTANCE.getProjectById(projectId);
            if (project != null) {
                //reload hardware models of the project
                HardwareModelsManager.getInstance().reload(communicationService.app, project);
                applyProjectState(communicationService, project);
            }
        }
        return serverResponse;
    }

    @Override
    public ServerResponse handleResponse(Response response, ServerAction action, CommunicationService communicationService) {
        // Here the response comes from the action via Action.getServerResponse, with the server's
        // status code, instead of a fixed code.
        ServerResponse serverResponse = Action.getServerResponse(action, response.getMessageId(), response.getResponseCode());
        if (action instanceof ProjectServerAction) {
            ProjectServerAction projectAction = (ProjectServerAction) action;
            int projectId = projectAction.getProjectId();
            serverResponse.setProjectId(projectId);

            Project project = UserProfile.INSTANCE.getProjectById(projectId);
            if (project != null) {
                //reload hardware models of the project
                HardwareModelsManager.getInstance().reload(communicationService.app, project);
                applyProjectState(communicationService, project);
            }
        }
        //request energy again
        GetEnergyAction mGetEnergyAction = new GetEnergyAction();
        // The new GetEnergyAction is sent whatever the status code is, and whether or not the
        // action was a project action.
        communicationService.sendAction(mGetEnergyAction);
        return serverResponse;
    }

}
