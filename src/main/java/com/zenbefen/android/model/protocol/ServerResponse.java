/*
 * Describes a server reply: the message id it answers, a status code from the constants below, an
 * optional action id, and an optional project id and string body. Instances come from
 * ServerResponsePool through obtain and go back through release once handled; only objects whose
 * exact class is ServerResponse are pooled. isSuccess holds only for OK, and equals and hashCode
 * look at message id and code alone.
 */
package com.zenbefen.android.model.protocol;

public class ServerResponse {
    private int messageId;
    private short code;                                     //ServerResponse.OK and so on...

    private short actionId;                                 //optional

    /**
     * NO_PROJECT and no body on a new instance and on one ServerResponsePool reuses; callers set
     * them after obtain.
     */
    private int projectId = NO_PROJECT;
    private String body;

    /**
     * Sentinel kept in projectId when no project applies; ServerResponsePool writes it back on
     * every reuse.
     */
    public static final int NO_PROJECT = -1;

    public static final short QUOTA_LIMIT_EXCEPTION = 1;
    public static final short ILLEGAL_COMMAND = 2;
    public static final short USER_NOT_REGISTERED = 3;
    public static final short USER_ALREADY_REGISTERED = 4;
    public static final short USER_NOT_AUTHENTICATED = 5;
    public static final short NOT_ALLOWED = 6;
    public static final short DEVICE_NOT_IN_NETWORK = 7;
    public static final short NO_ACTIVE_DASHBOARD = 8;
    public static final short INVALID_TOKEN = 9;
    public static final short ILLEGAL_COMMAND_BODY = 11;
    public static final short GET_GRAPH_DATA_EXCEPTION = 12;
    /**
     * OK is 200 while every other code here is a small number or 2001 or 4000, and isSuccess
     * compares against this value only.
     */
    public static final short OK = 200;
    public static final short NO_DATA_EXCEPTION = 17;
    public static final short DEVICE_WENT_OFFLINE = 18;
    public static final short SERVER_EXCEPTION = 19;
    public static final short NOT_SUPPORTED_VERSION = 20;
    public static final short ENERGY_LIMIT = 21;
    public static final short FACEBOOK_USER_LOGIN_WITH_PASS = 22;
    public static final short FACEBOOK_NOT_ALLOWED = 2001;
    public static final short GET_SERVER_EXCEPTION = 4000;

    protected ServerResponse(int messageId, short code) {
        this.messageId = messageId;
        this.code = code;
    }

    protected ServerResponse(int messageId, short code, short actionId) {
        this.messageId = messageId;
        this.code = code;
        this.actionId = actionId;
    }

    public static ServerResponse obtain(int messageId, short code) {
        return ServerResponsePool.obtain(messageId, code);
    }

    public static ServerResponse obtain(int messageId, short code, short actionId) {
        return ServerResponsePool.obtain(messageId, code, actionId);
    }

    /**
     * A subclass instance that calls release is dropped instead of pooled, so ServerResponsePool,
     * which hands out ServerResponse, never returns an object carrying a subclass's extra state.
     */
    public void release() {
        if (getClass() == ServerResponse.class) {
            ServerResponsePool.release(this);
        }
    }

    /**
     * Package-private, so only code in this package, such as the pool on reuse, can change the
     * code.
     */
    void setCode(short code) {
        this.code = code;
    }

    public short getActionId() {
        return actionId;
    }

    protected void setMessageId(int messageId) {
        this.messageId = messageId;
    }

    protected void setActionId(short actionId) {
        this.actionId = actionId;
    }

    public int getProjectId() {
        return projectId;
    }

    public void setProjectId(int projectId) {
        this.projectId = projectId;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public int getMessageId() {
        return messageId;
    }

    public short getCode() {
        return code;
    }

    public boolean isSuccess() {
        return code == OK;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ServerResponse that = (ServerResponse) o;

        if (messageId != that.messageId) return false;
        return code == that.code;

    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals; for example messageId 5 and code 200 give 31*5+200 =
        // 355.
        int result = messageId;
        result = 31 * result + (int) code;
        return result;
    }

    @Override
    public String toString() {
        // actionId is left out of the printed form.
        return "ServerResponse{"
                + "code=" + code
                + ", messageId=" + messageId
                + ", projectId=" + projectId
                + ", body='" + body + '\''
                + '}';
    }

}
