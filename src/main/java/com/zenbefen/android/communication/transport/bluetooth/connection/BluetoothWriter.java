/*
 * Drains the transport's shared queue on its own thread and writes each item to a Bluetooth
 * socket's output stream. A ServerAction gets the next id from a counter and is registered with
 * the transport before it is encoded, so a reply carrying that id can be matched to it. A
 * ServerResponse is encoded as is, and any other queued object is taken and dropped. The loop runs
 * while transport.running is set, and on every exit the stream is closed and the transport is told
 * the connection was lost.
 */
package com.zenbefen.android.communication.transport.bluetooth.connection;

import android.bluetooth.BluetoothSocket;

import com.zenbefen.android.AppLogger;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.protocol.CommandHelper;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.util.IoUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.atomic.AtomicInteger;

final class BluetoothWriter implements Runnable {

    private final BluetoothTransport transport;
    private final CommandHelper commandHelper;
    private final AtomicInteger idCounter;
    private final BluetoothSocket socket;

    BluetoothWriter(BluetoothTransport transport, BluetoothSocket socket) {
        this.transport = transport;
        this.socket = socket;
        // Ids start at 1 and rise by one for each action written, so the first three actions carry
        // 1, 2 and 3.
        this.idCounter = new AtomicInteger(1);
        this.commandHelper = CommandHelper.get5BytesWithoutTargetHeaderHelper();
    }

    @Override
    public void run() {
        OutputStream outputStream = null;
        try {
            outputStream = socket.getOutputStream();
            while (transport.running) {
                try {
                    // Blocks until an item arrives. An interrupt is swallowed and only leads back
                    // to the transport.running check.
                    Object obj = transport.queue.take();

                    byte[] payload = null;
                    if (obj instanceof ServerAction) {
                        ServerAction serverAction = (ServerAction) obj;
                        serverAction.setId(idCounter.getAndIncrement());
                        // Registration happens before the write, so the action is already known to
                        // the transport if its reply comes back quickly.
                        transport.registerAction(serverAction);
                        payload = commandHelper.getBytes(serverAction);
                    } else if (obj instanceof ServerResponse) {
                        ServerResponse response = (ServerResponse) obj;
                        payload = commandHelper.getBytes(response);
                    }
                    if (payload != null) {
                        outputStream.write(payload);
                    }
                } catch (InterruptedException ignore) {
                }
            }
        } catch (IOException e) {
            AppLogger.error("BluetoothWriter", "Error getting output stream for ssl socket.", e);
        } catch (Exception e) {
            AppLogger.error("BluetoothWriter", "Error writing socket.", e);
        } finally {
            IoUtils.closeQuietly(outputStream);
            // Runs after a normal loop exit and after any failure alike, so the transport hears of
            // every end of this writer.
            transport.onConnectionLost();
        }
    }

}
