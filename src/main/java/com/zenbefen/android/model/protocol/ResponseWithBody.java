/*
 * Holds a reply's action id, message id and a body of any type; the setters are package-private,
 * so only code in this package can refill an instance in place while outside callers only read it.
 */
package com.zenbefen.android.model.protocol;

public class ResponseWithBody<T> {
    private short actionId;
    private int messageId;

    private T body;

    ResponseWithBody(short actionId, int messageId, T body) {
        this.actionId = actionId;
        this.messageId = messageId;
        this.body = body;
    }

    public int getMessageId() {
        return messageId;
    }

    void setMessageId(int messageId) {
        this.messageId = messageId;
    }

    public short getActionId() {
        return actionId;
    }

    void setActionId(short actionId) {
        this.actionId = actionId;
    }

    public T getBody() {
        return body;
    }

    void setBody(T body) {
        this.body = body;
    }

    /**
     * Returns null for a missing body, whereas toString prints body='null' for the same case.
     */
    public String getBodyAsString() {
        if (body == null) {
            return null;
        } else {
            return body.toString();
        }
    }

    @Override
    public String toString() {
        // getSimpleName of the runtime class makes subclasses print their own name with the same
        // fields.
        return getClass().getSimpleName()
                + "{"
                + "actionId=" + actionId
                + ", messageId=" + messageId
                + ", body='" + body + '\''
                + '}';
    }

}
