/*
 * Holds a dashboard's tag list from a reply under the GET_TAGS action. The only constructor always
 * takes a list, so there is no code-only form.
 */
package com.zenbefen.android.model.protocol.response;

import com.zenbefen.android.model.Tag;
import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.BodyServerResponse;

import java.util.ArrayList;

/**
 * Tag list of one project (action 49).
 */
public final class GetTagsResponse extends BodyServerResponse<ArrayList<Tag>> {

    public GetTagsResponse(int messageId, ArrayList<Tag> tags) {
        super(messageId, Action.GET_TAGS, tags);
    }

    public ArrayList<Tag> getTags() {
        // Returns the body as the tag list.
        return getObjectBody();
    }

}
