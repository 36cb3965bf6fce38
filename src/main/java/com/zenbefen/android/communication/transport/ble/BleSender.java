/*
 * Sender loop for a BLE transport, run on the transport's executor. It takes the next object from
 * the transport's priority queue, gives each action a fresh id from a counter starting at 1 and
 * registers it as pending so its answer can be matched. Actions and responses are encoded with a
 * 5-byte header helper, and the bytes go to the transport in pieces no larger than chunkSize, at
 * least delayMs apart while shouldWait is true.
 */
package com.zenbefen.android.communication.transport.ble;

import com.zenbefen.android.AppLogger;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.protocol.CommandHelper;
import com.zenbefen.android.model.protocol.ServerResponse;

import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;

class BleSender implements Runnable {
    private final Logger logger = AppLogger.getInstance().getLogger(BleSender.class);
    private boolean running;
    private BleTransport transport;
    private final int delayMs;
    private final int chunkSize;
    private byte[] pendingBytes;
    private AtomicInteger nextId = new AtomicInteger(1);
    private int offset = 0;
    private long lastSendTime = 0;

    private final CommandHelper commandHelper;

    BleSender(BleTransport transport,
              int delayMs,
              int chunkSize) {
        this.delayMs = delayMs;
        this.chunkSize = chunkSize;
        this.transport = transport;
        this.running = true;
        commandHelper = CommandHelper.get5BytesWithoutTargetHeaderHelper();
    }

    void stop() {
        running = false;
    }

    @Override
    public void run() {
        Object pendingObject;
        byte[] pendingBytes2;
        while (running) {
            // Spins with yield until delayMs has passed since the last piece; the wait also
            // applies before a new object is taken.
            if (System.currentTimeMillis() - lastSendTime < delayMs && shouldWait()) {
                Thread.yield();
                continue;
            } else if (pendingBytes == null) {
                try {
                    // take blocks while the queue is empty; an interrupt, such as from the
                    // executor's shutdownNow, lands here and the loop rechecks running.
                    pendingObject = transport.pendingQueue.take();
                } catch (InterruptedException e) {
                    continue;
                }
                if (pendingObject instanceof ServerAction) {
                    ServerAction serverAction = (ServerAction) pendingObject;
                    serverAction.setId(nextId.getAndIncrement());
                    transport.registerAction(serverAction);
                    pendingBytes2 = commandHelper.getBytes(serverAction);
                } else {
                    if (!(pendingObject instanceof ServerResponse)) {
                        // Anything that is neither an action nor a response yields no bytes and is
                        // skipped.
                        pendingBytes2 = null;
                    } else {
                        ServerResponse serverResponse = (ServerResponse) pendingObject;
                        pendingBytes2 = commandHelper.getBytes(serverResponse);
                    }
                }
                pendingBytes = pendingBytes2;
            }
            if (pendingBytes != null) {
                // Called before each piece is handed to sendBytes.
                onChunkSent();
                // For 50 bytes and a chunk size of 20, three passes send 20, 20 and 10 bytes; a
                // message exactly chunkSize long is sent whole.
                if (pendingBytes.length > chunkSize) {
                    int chunk = Math.min(pendingBytes.length - offset, chunkSize);
                    byte[] payload = new byte[chunk];
                    System.arraycopy(pendingBytes, offset, payload, 0, chunk);
                    offset += chunk;
                    if (offset >= pendingBytes.length) {
                        pendingBytes = null;
                        offset = 0;
                    }
                    transport.sendBytes(payload);
                } else {
                    transport.sendBytes(pendingBytes);
                    pendingBytes = null;
                }
                lastSendTime = System.currentTimeMillis();
            }
        }
    }

    protected boolean shouldWait() {
        return true;
    }

    protected void onChunkSent() {
    }
}
