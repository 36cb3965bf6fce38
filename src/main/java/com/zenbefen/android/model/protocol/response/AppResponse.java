/*
 * Wraps the reply to a CREATE_APP request: either a response code alone, or the created App
 * carried as the typed body that getApp returns.
 */
package com.zenbefen.android.model.protocol.response;

import com.zenbefen.android.model.App;
import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.BodyServerResponse;

public class AppResponse extends BodyServerResponse<App> {

    public AppResponse(int messageId, short responseCode) {
        super(messageId, responseCode, Action.CREATE_APP);
    }

    public AppResponse(int messageId, App app) {
        super(messageId, Action.CREATE_APP, app);
    }

    public App getApp() {
        return getObjectBody();
    }
}
