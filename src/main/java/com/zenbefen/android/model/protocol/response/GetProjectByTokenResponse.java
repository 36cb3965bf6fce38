/*
 * Holds the project returned for a share token, or only the response code. The two constructors
 * differ in whether a project body is passed.
 */
package com.zenbefen.android.model.protocol.response;

import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.BodyServerResponse;

/**
 * Project fetched by a share token (action 58). The code-only form has no project.
 */
public final class GetProjectByTokenResponse extends BodyServerResponse<Project> {

    public GetProjectByTokenResponse(int messageId, Project project) {
        // The project becomes the body, and getProject returns it.
        super(messageId, Action.GET_PROJECT_BY_TOKEN, project);
    }

    public GetProjectByTokenResponse(int messageId, short responseCode) {
        // No project is passed in this form.
        super(messageId, responseCode, Action.GET_PROJECT_BY_TOKEN);
    }

    public Project getProject() {
        return getObjectBody();
    }

}
