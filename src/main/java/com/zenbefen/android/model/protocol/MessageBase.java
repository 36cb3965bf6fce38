/*
 * Pooled text message: obtain and release hand instances to and from ResponsePool instead of
 * creating new ones each time.
 */
package com.zenbefen.android.model.protocol;

/**
 * A text reply or push from a transport: the action id of the frame, its message id and the body
 * decoded as a string. Instances come from ResponsePool through obtain and go back to it through
 * release, so a caller must not touch one after releasing it.
 */
public class MessageBase extends ResponseWithBody<String> {

    /**
     * Package-private, so code outside this package gets instances only through obtain.
     */
    MessageBase(short actionId, int messageId, String body) {
        super(actionId, messageId, body);
    }

    public static MessageBase obtain(short actionId, int messageId, String body) {
        return ResponsePool.obtainMessageBase(actionId, messageId, body);
    }

    public void release() {
        ResponsePool.release(this);
    }

}
