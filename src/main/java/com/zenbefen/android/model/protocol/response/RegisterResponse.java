/*
 * Outcome of a registration under the REGISTER action, with no body or extra field; everything is
 * in the response code.
 */
package com.zenbefen.android.model.protocol.response;

import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.ServerResponse;

/**
 * Result of a registration. Code 4 means the account already exists.
 */
public final class RegisterResponse extends ServerResponse {

    public RegisterResponse(int messageId, short responseCode) {
        super(messageId, responseCode, Action.REGISTER);
    }

}
