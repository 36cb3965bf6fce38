/*
 * The reply to a LOAD_GZIPPED_PROFILE request, with the list of projects as the typed body; the
 * form that takes a response code carries no projects.
 */
package com.zenbefen.android.model.protocol.response;

import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.BodyServerResponse;

import java.util.List;

/**
 * Response model that contain full server profile data
 */
public final class LoadProfileResponse extends BodyServerResponse<List<Project>> {

    public LoadProfileResponse(int messageId, short responseCode) {
        super(messageId, responseCode, Action.LOAD_GZIPPED_PROFILE);
    }

    public LoadProfileResponse(int messageId, List<Project> projects) {
        super(messageId, Action.LOAD_GZIPPED_PROFILE, projects);
    }

    public List<Project> getProjects() {
        return getObjectBody();
    }
}
