/*
 * Carries a token string as the base-class body. The two-argument form sets the action to
 * GET_TOKEN, while the three-argument form lets the same class answer another action type.
 */
package com.zenbefen.android.model.protocol.response;

import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.ServerResponse;

public final class TokenResponse extends ServerResponse {

    public TokenResponse(int messageId, short responseCode) {
        this(messageId, responseCode, Action.GET_TOKEN);
    }

    public TokenResponse(int messageId, short responseCode, short actionType) {
        super(messageId, responseCode, actionType);
    }

    public String getToken() {
        return getBody();
    }

}
