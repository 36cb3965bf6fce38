package com.zenbefen.android.model.protocol.response;

import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.protocol.BodyServerResponse;

/**
 * Project fetched by a clone code (action 63). The code-only form has no project.
 */
public final class GetProjectByCloneCodeResponse extends BodyServerResponse<Project> {

    public GetProjectByCloneCodeResponse(int messageId, Project project) {
        super(messageId, (short) 63, project);
    }

    public GetProjectByCloneCodeResponse(int messageId, short responseCode) {
        super(messageId, responseCode, (short) 63);
    }

    public Project getProject() {
        return getObjectBody();
    }

}
