/*
 * Runs on its own thread while the transport is running. About every 250 ms it posts each due
 * periodic read for every read id through the transport's handler. When keep-alive is on it also
 * posts a ping once more than 30 seconds have passed since the last one, and it drops its
 * transport reference on exit.
 */
package com.zenbefen.android.communication.transport;

import com.zenbefen.android.model.protocol.action.user.PingAction;
import com.zenbefen.android.model.protocol.action.widget.ReadValueAction;

public class PollingLoop implements Runnable {

    private BaseTransport transport;
    private long lastPingTime;

    public PollingLoop(BaseTransport transport) {
        this.transport = transport;
        this.lastPingTime = System.currentTimeMillis();
    }

    @Override
    public void run() {
        // Read once, so changing keep-alive after the loop has started has no effect.
        boolean isKeepAliveEnabled = transport.isKeepAliveEnabled();
        while (transport.running) {
            for (int readId : transport.getReadIds()) {
                ReadValueAction[] readActions = transport.frequencyHelper.get(readId);
                if (readActions != null) {
                    for (ReadValueAction action : readActions) {
                        transport.postAction(action);
                    }
                }
            }

            if (isKeepAliveEnabled) {
                long now = System.currentTimeMillis();
                // ping every 30 seconds
                if (now - lastPingTime > 30000L) {
                    transport.postAction(PingAction.obtain());
                    lastPingTime = now;
                }
            }

            try {
                Thread.sleep(250L);
            } catch (InterruptedException e) {
                // ignored, the loop ends when the transport stops running
            }
        }
        transport = null;
    }
}
