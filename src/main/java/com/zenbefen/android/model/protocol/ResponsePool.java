/*
 * Keeps three lock-free pools of reusable protocol objects, one each for MessageBase, Response and
 * ResponseWithProjectId, shared statically by all threads. Each obtain call polls its queue and,
 * if an instance comes back, overwrites every field it takes; if the queue is empty it constructs
 * a new one. Each release call puts the instance back on the matching queue. Ownership passes to
 * the pool on release: the caller must stop using the object, since a later obtain may hand it to
 * another caller and rewrite its fields.
 */
package com.zenbefen.android.model.protocol;

import java.util.AbstractQueue;
import java.util.concurrent.ConcurrentLinkedQueue;

final class ResponsePool {
    /**
     * ConcurrentLinkedQueue lets poll and offer run from any thread without locks, and poll
     * returns null when the queue is empty, which selects the construct path below.
     */
    private static final AbstractQueue<Response> responses = new ConcurrentLinkedQueue<>();
    private static final AbstractQueue<ResponseWithProjectId> responseWithProjectIds = new ConcurrentLinkedQueue<>();
    private static final AbstractQueue<MessageBase> messageBases = new ConcurrentLinkedQueue<>();

    /**
     * Throwing here keeps the class a pure holder of static pools.
     */
    private ResponsePool() {
        throw new RuntimeException("should not be instantiated");
    }

    static MessageBase obtainMessageBase(short actionId, int messageId, String body) {
        MessageBase messageBase = messageBases.poll();
        if (messageBase == null) {
            messageBase = new MessageBase(actionId, messageId, body);
        } else {
            messageBase.setActionId(actionId);
            messageBase.setMessageId(messageId);
            messageBase.setBody(body);
        }
        return messageBase;
    }

    static Response obtainResponse(int messageId, short responseCode) {
        Response response = responses.poll();
        if (response == null) {
            response = new Response(messageId, responseCode);
        } else {
            response.setMessageId(messageId);
            response.setResponseCode(responseCode);
        }
        return response;
    }

    /**
     * Has the same name as the two-argument overload but its own queue, so a plain Response is
     * never handed out as a ResponseWithProjectId.
     */
    static ResponseWithProjectId obtainResponse(int messageId, short responseCode, int projectId) {
        ResponseWithProjectId response = responseWithProjectIds.poll();
        if (response == null) {
            response = new ResponseWithProjectId(messageId, responseCode, projectId);
        } else {
            response.setMessageId(messageId);
            response.setResponseCode(responseCode);
            response.setProjectId(projectId);
        }
        return response;
    }

    static void release(MessageBase messageBase) {
        messageBases.offer(messageBase);
    }

    static void release(Response response) {
        responses.offer(response);
    }

    /**
     * ResponseWithProjectId.release lands here because its static type is more specific than
     * Response.
     */
    static void release(ResponseWithProjectId response) {
        responseWithProjectIds.offer(response);
    }

}
