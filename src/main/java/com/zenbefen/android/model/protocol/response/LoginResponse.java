/*
 * Reply to every login kind, filed under the LOGIN action; all of its meaning is in the response
 * code.
 */
package com.zenbefen.android.model.protocol.response;

import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.ServerResponse;

/**
 * Result of a login (password, Facebook or shared token). Carries only the server code.
 */
public final class LoginResponse extends ServerResponse {

    public LoginResponse(int messageId, short responseCode) {
        super(messageId, responseCode, Action.LOGIN);
    }

}
