/*
 * Turns a server body holding a JSON array of tags into a GetTagsResponse and, for a
 * GetTagsAction, makes the matching project's tag list equal to it.
 */
package com.zenbefen.android.communication.handlers;

import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.Tag;
import com.zenbefen.android.model.UserProfile;
import com.zenbefen.android.model.protocol.ResponseWithBody;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.action.tag.GetTagsAction;
import com.zenbefen.android.model.protocol.response.GetTagsResponse;
import com.zenbefen.android.util.GsonFactory;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

final class GetTagsActionHandler extends ResponseHandlers.ResponseHandler {

    @Override
    public ServerResponse handleBody(ResponseWithBody body, ServerAction action, CommunicationService service) {
        Gson gson = GsonFactory.getGson();

        // An anonymous TypeToken subclass keeps the ArrayList<Tag> element type, which a plain
        // class literal would lose to erasure, so Gson builds Tag objects.
        Type targetClass = new TypeToken<ArrayList<Tag>>() {
        }.getType();
        ArrayList<Tag> tags = gson.fromJson(body.getBodyAsString(), targetClass);
        if (action instanceof GetTagsAction) {
            int projectId = ((GetTagsAction) action).getProjectId();
            Project project = UserProfile.INSTANCE.getProjectById(projectId);
            if (project != null) {
                ArrayList<Tag> existingTags = project.getTags();
                // The list is refilled in place rather than swapped, so any holder of the
                // project's list sees the new tags; for a project that is not found, the tags are
                // still returned.
                existingTags.clear();
                existingTags.addAll(tags);
            }
        }

        return new GetTagsResponse(body.getMessageId(), tags);
    }

}
