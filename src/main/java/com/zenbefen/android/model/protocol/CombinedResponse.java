/*
 * Groups several ServerResponse objects under one action id, recycled through a static concurrent
 * pool. obtain reuses a released instance or makes a new one with message id -1 and code 200.
 * release empties the group and offers the instance back to the pool, so it must not be used after
 * release.
 */
package com.zenbefen.android.model.protocol;

import java.util.AbstractQueue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.apache.commons.lang3.ArrayUtils;

public class CombinedResponse extends ServerResponse {

    private static final AbstractQueue<CombinedResponse> queue = new ConcurrentLinkedQueue<>();

    private ServerResponse[] responses = new ServerResponse[0];

    private CombinedResponse(byte actionId) {
        super(-1, (short) 200, (short) actionId);
    }

    private CombinedResponse(short actionId) {
        super(-1, (short) 200, actionId);
    }

    public static CombinedResponse obtain(final short actionId) {
        CombinedResponse response = queue.poll();
        if (response == null) {
            response = new CombinedResponse(actionId);
        } else {
            response.setActionId(actionId);
        }
        return response;
    }

    public void add(ServerResponse response) {
        // ArrayUtils.add copies everything into a new array one element longer, so an array
        // returned earlier by getResponses does not see later adds.
        this.responses = ArrayUtils.add(responses, response);
    }

    public ServerResponse[] getResponses() {
        return responses;
    }

    @Override
    public void release() {
        super.release();
        responses = new ServerResponse[0];
        queue.offer(this);
    }
}
