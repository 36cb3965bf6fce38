/*
 * Turns a tag reply into a TagResponse and, on success, adds the new tag to the local project. A
 * body is parsed from JSON into a Tag; a null result gives code 11 instead.
 */
package com.zenbefen.android.communication.handlers;

import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.Tag;
import com.zenbefen.android.model.UserProfile;
import com.zenbefen.android.model.protocol.Response;
import com.zenbefen.android.model.protocol.ResponseWithBody;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.action.ProjectServerAction;
import com.zenbefen.android.model.protocol.response.TagResponse;
import com.zenbefen.android.util.GsonFactory;

class TagHandler extends ResponseHandlers.ResponseHandler {

    TagHandler() {
    }

    @Override
    public ServerResponse handleBody(ResponseWithBody response, ServerAction action, CommunicationService communicationService) {
        Tag tag = GsonFactory.getGson().fromJson(response.getBodyAsString(), Tag.class);
        TagResponse tagResponse = tag == null
                ? new TagResponse(response.getMessageId(), (short) 11)
                : new TagResponse(response.getMessageId(), tag);

        if (action instanceof ProjectServerAction) {
            ProjectServerAction projectAction = (ProjectServerAction) action;
            int projectId = projectAction.getProjectId();
            // The project id is set even when parsing yielded null.
            tagResponse.setProjectId(projectId);

            Project project = UserProfile.INSTANCE.getProjectById(projectId);
            // The tag is stored, and the project's updatedAt stamped with the current time in
            // milliseconds, only when both the project and the tag exist.
            if (project != null && tag != null) {
                project.addTag(tag);
                project.setUpdatedAt(System.currentTimeMillis());
            }
        }

        return tagResponse;
    }

    @Override
    public ServerResponse handleResponse(Response response, ServerAction action, CommunicationService communicationService) {
        // Without a body, only the server's code is passed on; no project id is set and the
        // project is left unchanged.
        return new TagResponse(response.getMessageId(), response.getResponseCode());
    }

}
