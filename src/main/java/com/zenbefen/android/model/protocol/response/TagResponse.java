/*
 * Reply to CREATE_TAG, carrying either a response code alone or the created Tag as the typed body;
 * Tag is referred to by its full package name throughout.
 */
package com.zenbefen.android.model.protocol.response;

import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.BodyServerResponse;

public class TagResponse extends BodyServerResponse<com.zenbefen.android.model.Tag> {

    public TagResponse(int messageId,
                       com.zenbefen.android.model.Tag tag) {
        super(messageId, Action.CREATE_TAG, tag);
    }

    public TagResponse(int messageId, short responseCode) {
        super(messageId, responseCode, Action.CREATE_TAG);
    }

    public com.zenbefen.android.model.Tag getTag() {
        return getObjectBody();
    }
}
