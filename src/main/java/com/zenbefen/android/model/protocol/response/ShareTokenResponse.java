/*
 * Share token reply, filed under GET_SHARE_TOKEN whichever of the two requests was sent. The
 * project id is set after construction.
 */
package com.zenbefen.android.model.protocol.response;

import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.ServerResponse;

/**
 * Share token of a project (actions 30 and 31). The token is the body; the project id is -1 when
 * the request carried none.
 */
public final class ShareTokenResponse extends ServerResponse {

    public ShareTokenResponse(int projectId, int messageId, short responseCode) {
        // Because both request actions map to GET_SHARE_TOKEN, the action alone does not tell
        // which request this answers.
        super(messageId, responseCode, Action.GET_SHARE_TOKEN);
        setProjectId(projectId);
    }

}
