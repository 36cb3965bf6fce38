/*
 * The constructor sets only the message id, the code and the action; this class stores no clone
 * code field of its own.
 */
package com.zenbefen.android.model.protocol.response;

import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.ServerResponse;

/**
 * Clone code of a project (action 62). The code is the body.
 */
public final class ProjectCloneCodeResponse extends ServerResponse {

    public ProjectCloneCodeResponse(int messageId, short responseCode) {
        super(messageId, responseCode, Action.GET_PROJECT_CLONE_CODE);
    }

}
