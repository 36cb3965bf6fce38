/*
 * Accepts a frame only if its length is under the limit and its command is non-negative.
 */
package com.zenbefen.android.communication.transport;

public final class PayloadLimiter {

    private final int maxSize;

    public PayloadLimiter(int maxSize) {
        this.maxSize = maxSize;
    }

    public boolean isAllowed(short cmd, int length) {
        if (length >= maxSize) {
            return false;
        }
        return cmd >= 0;
    }
}
