/*
 * Binary reply type with two views of one body: the raw array and a UTF-8 decoded string. Its
 * toString logs only the body length.
 */
package com.zenbefen.android.model.protocol;

import java.nio.charset.Charset;

/**
 * A binary reply, already inflated by the transport. The raw bytes stay available through getBody
 * (graph data), while getBodyAsString decodes them as UTF-8 for the JSON replies (profile,
 * project by token or clone code). Not pooled.
 */
public class BinaryMessageBase extends ResponseWithBody<byte[]> {

    /**
     * Looked up once. Every Java platform must support UTF-8, so this lookup does not fail.
     */
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    public BinaryMessageBase(short actionId, int messageId, byte[] body) {
        super(actionId, messageId, body);
    }

    /**
     * Returns null when there is no body, like the superclass.
     */
    @Override
    public String getBodyAsString() {
        byte[] body = getBody();
        if (body == null) {
            return null;
        }
        // Decodes the whole array on every call. Malformed bytes become replacement characters
        // instead of throwing.
        return new String(body, UTF_8);
    }

    @Override
    public String toString() {
        byte[] body = getBody();
        // Prints the length rather than the bytes, so log lines stay short; a null body shows as
        // 0.
        return "BinaryMessageBase{"
                + "actionId=" + getActionId()
                + ", messageId=" + getMessageId()
                + ", bodyLength=" + (body == null ? 0 : body.length)
                + '}';
    }

}
