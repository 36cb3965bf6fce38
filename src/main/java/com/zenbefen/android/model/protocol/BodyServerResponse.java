/*
 * ServerResponse that can also hold a body of type T. The body constructor fixes the code to 200,
 * the code constructor leaves the body null, and release drops the body after the parent's
 * release.
 */
package com.zenbefen.android.model.protocol;

public class BodyServerResponse<T> extends ServerResponse {

    private T body;

    public BodyServerResponse(int messageId, short responseCode, short actionId) {
        super(messageId, responseCode, actionId);
    }

    public BodyServerResponse(int messageId, short actionId, T body) {
        super(messageId, (short) 200, actionId);
        this.body = body;
    }

    @SuppressWarnings("unchecked")
    public T getObjectBody() {
        return body;
    }

    @Override
    public void release() {
        super.release();
        body = null;
    }

}
