/*
 * Sender for DfRobotTransport whose shouldWait answer is a volatile flag. The flag is set by the
 * transport's write callback through markReady and after each chunk is sent.
 */
package com.zenbefen.android.communication.transport.ble;

final class ReadyFlagHandler extends BleSender {

    private volatile boolean ready = false;

    ReadyFlagHandler(DfRobotTransport writer, int queueSize, int packetSize) {
        super(writer, queueSize, packetSize);
    }

    void markReady() {
        this.ready = true;
    }

    @Override
    protected boolean shouldWait() {
        return ready;
    }

    @Override
    protected void onChunkSent() {
        this.ready = true;
    }
}
