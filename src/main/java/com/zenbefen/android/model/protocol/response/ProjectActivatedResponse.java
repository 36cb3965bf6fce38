/*
 * A locally made event that travels like a server reply. It always carries the OK code and only
 * the project id.
 */
package com.zenbefen.android.model.protocol.response;

import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.ServerResponse;

/**
 * Tells listeners that a project is now active (action 7). Built locally, so it has no message id.
 */
public final class ProjectActivatedResponse extends ServerResponse {

    public ProjectActivatedResponse(int projectId) {
        // The message id is 0 because no request produced this event; the project id is set right
        // after the base constructor.
        super(0, OK, Action.ACTIVATE_PROJECT);
        setProjectId(projectId);
    }

}
