/*
 * Extends Response with a project id and sends both creation and release through ResponsePool's
 * ResponseWithProjectId queue, so instances are reused instead of allocated for each reply.
 */
package com.zenbefen.android.model.protocol;

public class ResponseWithProjectId extends Response {
    private int projectId;

    ResponseWithProjectId(int messageId, short responseCode, int projectId) {
        super(messageId, responseCode);

        this.projectId = projectId;
    }

    /**
     * The cast to short wraps values outside -32768..32767; for example 70000 becomes 4464.
     */
    public static ResponseWithProjectId obtain(int messageId, int responseCode, int projectId) {
        return ResponsePool.obtainResponse(messageId, (short) responseCode, projectId);
    }

    public static ResponseWithProjectId obtain(int messageId, short responseCode, int projectId) {
        return ResponsePool.obtainResponse(messageId, responseCode, projectId);
    }

    /**
     * Here this has the static type ResponseWithProjectId, so the call selects the subclass queue
     * rather than the plain Response one.
     */
    @Override
    public void release() {
        ResponsePool.release(this);
    }

    void setProjectId(int projectId) {
        this.projectId = projectId;
    }

    public int getProjectId() {
        return projectId;
    }

}
