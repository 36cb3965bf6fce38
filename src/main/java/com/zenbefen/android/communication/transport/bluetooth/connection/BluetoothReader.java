/*
 * Runs on a transport worker thread and owns one classic Bluetooth RFCOMM connection. It opens a
 * socket to the given address and service UUID, hands the connected socket to BluetoothTransport
 * so the writer and polling tasks can start, then reads framed messages until the stream ends or
 * the transport stops running. Each frame is a 5-byte header followed by a payload whose length
 * the header gives; processMessage decodes it and forwards the result back to the transport. Once
 * a socket attempt has started, the finally block closes the socket and calls onConnectionLost so
 * the transport can reconnect or shut down.
 */
package com.zenbefen.android.communication.transport.bluetooth.connection;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.zenbefen.android.AppLogger;
import com.zenbefen.android.communication.transport.PayloadLimiter;
import com.zenbefen.android.communication.transport.ResponseListener;
import com.zenbefen.android.model.protocol.HardwareMessage;
import com.zenbefen.android.model.protocol.MessageBase;
import com.zenbefen.android.model.protocol.Response;
import com.zenbefen.android.util.IoUtils;
import com.zenbefen.android.util.UnsignedBuffers;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.UUID;

import javax.net.ssl.SSLException;

final class BluetoothReader implements Runnable {

    /**
     * Copied from the transport at construction, so status reports and message targets keep the
     * values that were current when this reader was started.
     */
    private final int transportId;
    private final int projectId;
    private final int targetId;
    private final String address;
    private final UUID serviceUuid;
    /**
     * Written by the reader thread in run and read by the closer task on another pool thread; it
     * is replaced when the secure connect fails and the insecure fallback is created.
     */
    private BluetoothSocket socket;
    /**
     * Checked with each frame's command and payload size before the payload array is allocated; a
     * frame it rejects ends the connection instead of being read.
     */
    private final PayloadLimiter inputBuffer = new PayloadLimiter(32767);

    private BluetoothTransport transport;

    BluetoothReader(BluetoothTransport transport, String address, UUID serviceUuid) {
        this.transport = transport;
        this.transportId = transport.getTransportId();
        this.projectId = transport.getProjectId();
        this.targetId = transport.getTargetId();
        this.address = address;
        this.serviceUuid = serviceUuid;
    }

    /**
     * Gives the transport a task that closes whatever socket this reader holds when the task runs;
     * closing it makes a blocked connect or read fail with IOException, which ends run through its
     * catch and finally blocks.
     */
    Runnable createSocketCloser() {
        return new Runnable() {
            @Override
            public void run() {
                IoUtils.closeQuietly(socket);
            }
        };
    }

    @Override
    public void run() {
        ResponseListener listener = transport.getListener();

        // Without an adapter or remote device the method returns after a status report and before
        // the try block, so neither socket cleanup nor onConnectionLost runs on these paths.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            listener.onTransportStatus(transportId, 2, 3006);
            return;
        }

        BluetoothDevice device = adapter.getRemoteDevice(address);
        if (device == null) {
            listener.onTransportStatus(transportId, 2, 3100);
            return;
        }

        InputStream is = null;
        DataInputStream in = null;
        // code reported after the streams are closed, 0 for none
        int closeCode = 0;
        try {
            // A secure RFCOMM socket is tried first; if its connect throws IOException, an
            // insecure socket to the same UUID is created and connected, and a second failure
            // propagates to the outer IOException handler.
            socket = device.createRfcommSocketToServiceRecord(serviceUuid);
            try {
                socket.connect();
            } catch (IOException e) {
                AppLogger.error("BluetoothReader", "connect", e);

                try {
                    socket = device.createInsecureRfcommSocketToServiceRecord(serviceUuid);
                } catch (Exception ex) {
                    AppLogger.error("BluetoothReader", "connect reflexion", ex);
                    throw ex;
                }

                socket.connect();
            }
            // Called only after connect succeeds, which is when the transport starts its writer
            // and polling tasks on the same executor.
            transport.onSocketConnected(socket);

            is = socket.getInputStream();

            in = new DataInputStream(is);

            final byte[] bytes = new byte[5];
            transport.connected = true;
            final ByteBuffer headerBuffer = ByteBuffer.allocate(5);

            mainLoop:
            while (true) {
                // Header bytes gathered so far; it restarts at 0 each time the outer loop is
                // re-entered after a frame.
                int all = 0;
                while (transport.running) {
                    // Polling available with a 10 ms sleep keeps the thread out of a blocking
                    // read, so a cleared running flag is noticed within one sleep; an interrupt is
                    // ignored and the check repeats.
                    if (in.available() <= 0) {
                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException e) {
                            /* Do nothing */
                        }
                        continue;
                    }
                    // Reads at most the bytes still missing from the header; for example reads
                    // returning 3 and then 2 bytes bring all to 3 and then 5, and only then is the
                    // header processed.
                    int read = in.read(bytes, all, 5 - all); //may throw IOException
                    if (read == -1) {
                        break;
                    }
                    all += read;
                    if (all != 5) {
                        continue;
                    }

                    ((Buffer) headerBuffer).clear();
                    headerBuffer.put(bytes);
                    ((Buffer) headerBuffer).flip();
                    // processMessage also consumes the payload from the same stream, so the next
                    // header read starts at the next frame.
                    processMessage(headerBuffer, in);
                    continue mainLoop;
                }
                break;
            }
            // stream ended or the transport was stopped
            closeCode = 3008;
        } catch (SSLException e) {
            e.printStackTrace();
            // SSLException is an IOException subclass, so it has to be caught before the general
            // IOException handler; its message only picks which log text is used.
            if (e.getMessage().contains("Broken pipe") || e.getMessage().contains("Connection timed out")) {
                AppLogger.error("BluetoothReader", "BT Socket connection problem.", e);
            } else {
                AppLogger.error("BluetoothReader", "Error working with reading ssl socket.", e);
            }

            // Reported only while the transport is still running, so errors caused by a deliberate
            // stop, such as the closer task shutting the socket, stay silent.
            if (transport.running) {
                listener.onTransportStatus(transportId, 2, 3006);
            }
        } catch (IOException e) {
            AppLogger.error("BluetoothReader", "BT Socket reading exception.", e);
            // A read timeout is not reported here but stored as the close code, to be reported
            // from finally after the streams are closed.
            if (!(e instanceof SocketTimeoutException)) {
                if (transport.running) {
                    listener.onTransportStatus(transportId, 2, 3006);
                }
            } else {
                closeCode = 3007;
            }
        } catch (Exception e) {
            AppLogger.error("BluetoothReader", "BT Socket reading exception.", e);
        } finally {
            IoUtils.closeQuietly(is);
            IoUtils.closeQuietly(in);
            IoUtils.closeQuietly(socket);

            // This check has to come before onConnectionLost, which clears running and would
            // otherwise suppress every close-code report.
            if (closeCode != 0 && transport.running) {
                listener.onTransportStatus(transportId, 2, closeCode);
            }
            transport.onConnectionLost();
            transport = null;
        }
    }

    /**
     * Decodes the header as command, message id and payload size in that order. Command 0 carries
     * no payload and becomes a Response directly. Other commands must pass the limiter; readFully
     * then blocks until all payload bytes arrive or throws at end of stream. Commands 19, 20 and
     * 25 have their text prefixed with a target pair built from the project and target ids and are
     * forwarded only if HardwareMessage.verify accepts the result, with 19 using the variant
     * taking 4.
     */
    private void processMessage(ByteBuffer headerBuffer, DataInputStream in) throws IOException {
        short command = UnsignedBuffers.readUnsignedByte(headerBuffer);
        int messageId = UnsignedBuffers.readUnsignedShort(headerBuffer);
        int payloadSize = UnsignedBuffers.readUnsignedShort(headerBuffer);

        if (command == 0) {
            transport.onResponse(command, Response.obtain(messageId, payloadSize));
        } else if (inputBuffer.isAllowed(command, payloadSize)) {
            final byte[] buffer = new byte[payloadSize];
            in.readFully(buffer);

            switch (command) {
                case 20:
                case 25: {
                    String fullMessage = new String(buffer);
                    fullMessage = HardwareMessage.create(new String[] {
                            HardwareMessage.createTargetPair(projectId, targetId),
                            fullMessage});
                    if (HardwareMessage.verify(fullMessage)) {
                        transport.onMessage(command, MessageBase.obtain(command, messageId, fullMessage));
                    }
                    break;
                }
                case 19: {
                    String fullMessage = new String(buffer);
                    fullMessage = HardwareMessage.create(new String[] {
                            HardwareMessage.createTargetPair(projectId, targetId),
                            fullMessage});
                    if (HardwareMessage.verify(fullMessage, 4)) {
                        transport.onMessage(command, MessageBase.obtain(command, messageId, fullMessage));
                    }
                    break;
                }
                default: {
                    transport.onMessage(command, MessageBase.obtain(command, messageId, new String(buffer)));
                }
            }
        } else {
            // A rejected frame leaves its payload unread and hands control to onConnectionLost.
            transport.onConnectionLost();
        }
    }
}
