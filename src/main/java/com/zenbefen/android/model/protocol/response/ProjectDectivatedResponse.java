/*
 * A locally made event that travels like a server reply. It always carries the OK code and only
 * the project id.
 */
package com.zenbefen.android.model.protocol.response;

import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.ServerResponse;

/**
 * Tells listeners that a project is now inactive (action 8). Built locally, so it has no message
 * id.
 */
public final class ProjectDectivatedResponse extends ServerResponse {

    public ProjectDectivatedResponse(int projectId) {
        // The message id is 0 because no request produced this event; the project id is set right
        // after the base constructor.
        super(0, OK, Action.DEACTIVATE_PROJECT);
        setProjectId(projectId);
    }

}
