/*
 * Holds a message id and response code, with instances taken from ResponsePool by obtain and
 * handed back by release. The package-private setters allow refilling an instance from inside the
 * package.
 */
package com.zenbefen.android.model.protocol;

public class Response {

    private int messageId;
    private short responseCode;

    Response(int messageId, short responseCode) {
        this.messageId = messageId;
        this.responseCode = responseCode;
    }

    /**
     * The int code is narrowed by a cast, so values outside the short range wrap: 70000 becomes
     * 4464.
     */
    public static Response obtain(int messageId, int responseCode) {
        return ResponsePool.obtainResponse(messageId, (short) responseCode);
    }

    public static Response obtain(int messageId, short responseCode) {
        return ResponsePool.obtainResponse(messageId, responseCode);
    }

    public void release() {
        ResponsePool.release(this);
    }

    void setMessageId(int messageId) {
        this.messageId = messageId;
    }

    void setResponseCode(short responseCode) {
        this.responseCode = responseCode;
    }

    public int getMessageId() {
        return messageId;
    }

    public short getResponseCode() {
        return responseCode;
    }

    @Override
    public String toString() {
        return "Response{"
                + "messageId=" + messageId
                + ", responseCode=" + responseCode
                + '}';
    }

}
