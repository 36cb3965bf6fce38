package com.zenbefen.android.model.protocol.response;

import com.zenbefen.android.model.App;
import com.zenbefen.android.model.protocol.BodyServerResponse;

public class AppResponse extends BodyServerResponse<App> {

    /**
     * Carries only a response code. The other constructor carries the app as body.
     */
    public AppResponse(int messageId, short responseCode) {
        super(messageId, responseCode, (short) 55);
    }

    public AppResponse(int messageId, App app) {
        super(messageId, (short) 55, app);
    }

    public App getApp() {
        return getObjectBody();
    }
}
