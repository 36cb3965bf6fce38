/*
 * Holds the project returned for a clone code, or only the response code. The two constructors
 * differ in whether a project body is passed.
 */
package com.zenbefen.android.model.protocol.response;

import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.BodyServerResponse;

/**
 * Project fetched by a clone code (action 63). The code-only form has no project.
 */
public final class GetProjectByCloneCodeResponse extends BodyServerResponse<Project> {

    public GetProjectByCloneCodeResponse(int messageId, Project project) {
        // The success form passes no response code, only the project, which getProject reads back
        // as the body.
        super(messageId, Action.GET_PROJECT_BY_CLONE_CODE, project);
    }

    public GetProjectByCloneCodeResponse(int messageId, short responseCode) {
        // No project is passed in this form.
        super(messageId, responseCode, Action.GET_PROJECT_BY_CLONE_CODE);
    }

    public Project getProject() {
        return getObjectBody();
    }

}
