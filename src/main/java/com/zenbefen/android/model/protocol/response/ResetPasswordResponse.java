/*
 * Reply to one step of the password reset flow, filed under RESET_PASSWORD. It keeps the step
 * number it is given.
 */
package com.zenbefen.android.model.protocol.response;

import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.ServerResponse;

/**
 * Reply to a reset password step (action 81). The type is the step of the sent action: 0 start,
 * 1 verify, 2 reset.
 */
public final class ResetPasswordResponse extends ServerResponse {

    private final int type;

    public ResetPasswordResponse(int messageId, short responseCode, int type) {
        super(messageId, responseCode, Action.RESET_PASSWORD);
        // The step is stored without any range check, so values outside 0 to 2 pass through
        // unchanged.
        this.type = type;
    }

    public int getType() {
        return type;
    }

}
