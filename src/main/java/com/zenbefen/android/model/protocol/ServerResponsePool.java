/*
 * A static, thread-safe free list of ServerResponse objects. Each obtain either builds a new
 * instance or resets a polled one field by field, so a reused object keeps nothing from its
 * previous use. release appends to the queue with no checks.
 */
package com.zenbefen.android.model.protocol;

import java.util.AbstractQueue;
import java.util.concurrent.ConcurrentLinkedQueue;

final class ServerResponsePool {
    private static final AbstractQueue<ServerResponse> responses = new ConcurrentLinkedQueue<>();

    private ServerResponsePool() {
        throw new RuntimeException("should not be instantiated");
    }

    static ServerResponse obtain(int messageId, short code) {
        ServerResponse response = responses.poll();
        if (response == null) {
            response = new ServerResponse(messageId, code);
        } else {
            response.setMessageId(messageId);
            response.setCode(code);
            // The two-argument form sets actionId to 0, the value a fresh instance's actionId
            // field defaults to.
            response.setActionId((short) 0);
            response.setProjectId(ServerResponse.NO_PROJECT);
            // Together with the line above, this restores the initial field values of a new
            // object, so both paths return the same state.
            response.setBody(null);
        }
        return response;
    }

    static ServerResponse obtain(int messageId, short code, short actionId) {
        ServerResponse response = responses.poll();
        if (response == null) {
            response = new ServerResponse(messageId, code, actionId);
        } else {
            response.setMessageId(messageId);
            response.setCode(code);
            response.setActionId(actionId);
            response.setProjectId(ServerResponse.NO_PROJECT);
            response.setBody(null);
        }
        return response;
    }

    static void release(ServerResponse serverResponse) {
        responses.offer(serverResponse);
    }

}
