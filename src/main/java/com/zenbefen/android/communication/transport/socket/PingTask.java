/*
 * Runs on the transport's executor once a handshake completes, waking every 10 seconds while
 * transport.running is set. It posts a PingAction through the transport whenever more than 30 000
 * ms have passed since the last ping, counting the first interval from construction.
 */
package com.zenbefen.android.communication.transport.socket;

import com.zenbefen.android.model.protocol.action.user.PingAction;

class PingTask implements Runnable {

    private SocketTransport transport;
    private long lastPingTime;

    PingTask(SocketTransport transport) {
        this.transport = transport;
        this.lastPingTime = System.currentTimeMillis();
    }

    @Override
    public void run() {
        while (transport.running) {
            long now = System.currentTimeMillis();
            // Strictly greater, so a check that finds exactly 30 000 ms elapsed waits for the next
            // wake-up.
            if (now - lastPingTime > 1000 * 30) {
                transport.postAction(PingAction.obtain());
                lastPingTime = now;
            }
            try {
                Thread.sleep(10 * 1000);
            } catch (InterruptedException e) {
            }
        }
        transport = null;
    }
}
