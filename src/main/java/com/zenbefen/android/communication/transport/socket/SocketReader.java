/*
 * Opens a TLS client socket to the given host and port and reads framed messages from it on an
 * executor thread, handing each decoded frame to the transport's ResponseListener. Each frame
 * starts with a 7-byte header of an unsigned byte command, an unsigned short message id and a
 * 4-byte int; run() gathers the header and processFrame() reads any body. Frames with command 0
 * also drive the login state kept on SocketTransport. When reading ends, run() closes the stream
 * and socket, stops the transport's connection without shutting its executor, and reports a final
 * status unless a reconnect was requested.
 */
package com.zenbefen.android.communication.transport.socket;

import android.net.TrafficStats;
import android.os.Build;

import com.zenbefen.android.AppLogger;
import com.zenbefen.android.communication.transport.PayloadLimiter;
import com.zenbefen.android.communication.transport.ResponseListener;
import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.BinaryMessageBase;
import com.zenbefen.android.model.protocol.MessageBase;
import com.zenbefen.android.model.protocol.Response;
import com.zenbefen.android.model.protocol.ResponseWithProjectId;
import com.zenbefen.android.util.InflateUtils;
import com.zenbefen.android.util.IoUtils;
import com.zenbefen.android.util.SslContexts;
import com.zenbefen.android.util.UnsignedBuffers;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

import javax.net.SocketFactory;
import javax.net.ssl.HandshakeCompletedEvent;
import javax.net.ssl.HandshakeCompletedListener;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSocket;

import org.slf4j.Logger;

final class SocketReader implements Runnable {

    private static final Logger log = AppLogger.getFactory().getLogger("SocketReader");
    private final PayloadLimiter sizeLimiter;
    private final String host;
    private final int port;
    private final int transportId;

    private SocketTransport transport;
    /**
     * Assigned inside run(). The closer task reads this field when it executes, so it closes
     * whatever socket exists at that moment, not at the time it was created.
     */
    private SSLSocket socket;

    SocketReader(SocketTransport transport, String host, int port) {
        // The limit handed over is 1024 * 1024 * 10 = 10 485 760; processFrame asks the limiter
        // before reading any body.
        this.sizeLimiter = new PayloadLimiter(1024 * 1024 * 10);
        this.transport = transport;
        this.transportId = transport.getTransportId();
        this.host = host;
        this.port = port;
    }

    /**
     * SocketTransport queues this task on its executor during shutdown; closing the socket from
     * another thread makes a read blocked in run() end with an exception.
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
        final ResponseListener listener = transport.getListener();

        SSLContext context;
        try {
            // Failing to build the context ends the reader before any socket exists and reports
            // status 1001.
            context = SslContexts.contextForHost(transport.getAppResources(), host).context;
        } catch (Exception e) {
            AppLogger.error("SocketReader", "initContext", e);
            listener.onTransportStatus(transportId, 0, 1001);
            return;
        }

        // Tags this thread's traffic for TrafficStats; tagSocket below applies the same tag to the
        // new socket.
        TrafficStats.setThreadStatsTag(10000);

        //set when a socket timeout happened and no other status was reported
        boolean unexpectedFail = false;
        //set when the read loop ended without an exception
        boolean streamEnded = false;

        DataInputStream inputStream = null;
        try {
            SocketFactory socketFactory = context.getSocketFactory();
            socket = (SSLSocket) socketFactory.createSocket(host, port);
            TrafficStats.tagSocket(socket);

            // Before Lollipop, every protocol the context supports is enabled on the socket
            // explicitly instead of relying on the default set.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                String[] enabledProtocols = context.getSupportedSSLParameters().getProtocols();
                socket.setEnabledProtocols(enabledProtocols);
            }

            socket.setUseClientMode(true);
            socket.setKeepAlive(true);
            socket.setTcpNoDelay(true);
            // The listener hands the completed handshake to the transport, which then starts the
            // connection and ping tasks on its executor.
            socket.addHandshakeCompletedListener(new HandshakeCompletedListener() {
                @Override
                public void handshakeCompleted(HandshakeCompletedEvent event) {
                    transport.onHandshakeCompleted(event);
                }
            });
            // Blocks until the handshake ends; a TLS failure here lands in the SSLException branch
            // and reports 1002.
            socket.startHandshake();

            inputStream = new DataInputStream(socket.getInputStream());

            //read magical 7 bytes
            final byte[] headerBytes = new byte[7];
            final ByteBuffer headerBuffer = ByteBuffer.allocate(7);

            SocketAddress socketAddress = socket.getRemoteSocketAddress();
            if (socketAddress != null) {
                InetSocketAddress inetSocketAddress = (InetSocketAddress) socketAddress;
                InetAddress inetAddress = inetSocketAddress.getAddress();
                // InetAddress.toString() gives the form "hostname/literal address", with an empty
                // host part when no name is known.
                transport.setServer(inetAddress.toString());
            }

            while (transport.running && !socket.isClosed()) {
                int bytesRead = 0;
                // Loops because read may return fewer bytes than asked: reads of 3 and then 4
                // bytes fill the 7-byte header. A -1 from read leaves the loop with fewer than 7
                // bytes.
                while (bytesRead < 7 && transport.running && !socket.isClosed()) {
                    int read;
                    if ((read = inputStream.read(headerBytes, bytesRead, 7 - bytesRead)) != -1) {
                        bytesRead += read;
                    } else {
                        break;
                    }
                }

                // A short header means the stream ended, the socket closed or the transport
                // stopped; leaving the outer loop sets streamEnded, which leads to status 1005.
                if (bytesRead == 7) {
                    ((Buffer) headerBuffer).clear();
                    // Clear, put, flip leaves the buffer at position 0 with limit 7, so
                    // processFrame reads the three header fields from the start.
                    headerBuffer.put(headerBytes);
                    ((Buffer) headerBuffer).flip();

                    processFrame(listener, headerBuffer, inputStream);
                } else {
                    break;
                }
            }
            streamEnded = true;
        } catch (SSLException e) {
            // A TLS failure, during the handshake or a later read, reports 1002 even while a
            // reconnect is requested.
            listener.onTransportStatus(transportId, 0, 1002);
        } catch (IOException e) {
            // While a reconnect is requested, IO errors stay silent. A timeout sets
            // unexpectedFail, so 1003 is reported from finally after the connection has been
            // stopped; any other IO error reports 1002 here.
            if (!transport.isReconnectRequested()) {
                if (!(e instanceof SocketTimeoutException)) {
                    listener.onTransportStatus(transportId, 0, 1002);
                } else {
                    unexpectedFail = true;
                }
            }
        } catch (Exception e) {
            //other failures end the reader without a status report
        } finally {
            IoUtils.closeQuietly(inputStream);
            IoUtils.closeQuietly(socket);
            // Passes false because this code runs on the transport's own executor; the pool is
            // left running.
            transport.stopConnection(false);

            // At most one of 1003 and 1005 is sent; the branches that already reported a status
            // leave both flags false.
            if (!transport.isReconnectRequested()) {
                if (unexpectedFail) {
                    listener.onTransportStatus(transportId, 0, 1003);
                } else if (streamEnded) {
                    listener.onTransportStatus(transportId, 0, 1005);
                }
            }
        }
        transport = null;
    }

    /**
     * Expects the header buffer at position 0. A command-0 frame is handled as a reply without a
     * body of bodyLength bytes; any other frame has its body read and delivered. A frame the
     * limiter rejects is left unread and the connection is stopped with executor shutdown, which
     * clears running and so ends the read loop in run().
     */
    private void processFrame(ResponseListener listener, ByteBuffer headerBuffer, DataInputStream inputStream) throws IOException {
        short command = UnsignedBuffers.readUnsignedByte(headerBuffer);
        int messageId = UnsignedBuffers.readUnsignedShort(headerBuffer);
        // A ByteBuffer reads ints big-endian by default.
        int bodyLength = headerBuffer.getInt();

        // For command 0 the int field is used as a value, not as a body size: it is compared to
        // 200 for a login reply, and only the value 18 reads a further 4-byte int.
        if (command == 0) {
            //if that is response on the login - store it.
            if (messageId == transport.authRequestId) {
                // Resetting authRequestId means only the first reply with that id decides the
                // login. 200 marks the transport connected and keeps the session; any other value
                // stops the transport, which also drops sessionKept.
                transport.authRequestId = -1;
                transport.connected = bodyLength == 200;
                if (!transport.connected) {
                    transport.stopTransport();
                } else {
                    transport.sessionKept = true;
                }
            }

            if (bodyLength == 18) {
                int value = inputStream.readInt();
                ResponseWithProjectId response = ResponseWithProjectId.obtain(messageId, bodyLength, value);
                listener.onResponse(transportId, response);
            } else {
                Response response = Response.obtain(messageId, bodyLength);
                listener.onResponse(transportId, response);
            }
        } else if (sizeLimiter.isAllowed(command, bodyLength)) {
            // readFully throws EOFException if the stream ends before bodyLength bytes arrive;
            // run() handles that as an IOException.
            byte[] b = new byte[bodyLength];
            inputStream.readFully(b);

            //check if that message is for current server
            if (messageId == 0) {
                // Decoded with the platform default charset; ready is set when the body equals the
                // server URL the transport currently uses.
                String bodyString = new String(b);
                if (transport.getServerUrl().equals(bodyString)) {
                    transport.ready = true;
                }
            }

            if (Action.isBinaryResponse(command)) {
                // Binary response bodies are inflated before delivery; every other body is
                // delivered as text.
                byte[] message = InflateUtils.inflate(b);

                final BinaryMessageBase binaryMessageBase = new BinaryMessageBase(command, messageId, message);
                listener.onResponseWithBody(transportId, binaryMessageBase);
            } else {
                String str = new String(b);
                MessageBase messageBase = MessageBase.obtain(command, messageId, str);
                listener.onResponseWithBody(transportId, messageBase);
            }
        } else {
            //close socket in any case
            transport.stopConnection(true);
        }
    }
}
