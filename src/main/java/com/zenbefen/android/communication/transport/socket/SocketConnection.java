/*
 * Writer side of a socket transport that runs as a Runnable. It takes actions from
 * transport.outgoing, numbers them, registers them with the transport and writes them encoded with
 * a 7-byte header. It works in three phases. First, for cloud or QA hosts, it sends a
 * GetServerAction with id 0 and polls every 50 ms until transport.ready is true. Second, it sends
 * queued authentication actions until connected. Third, it sends every queued action while
 * connected and running. Code here only sets ready and connected to false and sets authRequestId;
 * it never sets them true, so each wait depends on the transport changing these fields.
 */
package com.zenbefen.android.communication.transport.socket;

import com.zenbefen.android.AppLogger;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.CommandHelper;
import com.zenbefen.android.model.protocol.action.user.GetServerAction;
import com.zenbefen.android.util.HostNames;
import com.zenbefen.android.util.IoUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.SSLSocket;

import org.slf4j.Logger;

final class SocketConnection implements Runnable {

    private static final Logger logger = AppLogger.getInstance()
            .getLogger("SocketWriter");

    private final SocketTransport transport;
    private final SSLSocket socket;
    private final AtomicInteger actionIdCounter;
    private final CommandHelper commandHelper;

    SocketConnection(SocketTransport transport, SSLSocket socket) {
        this.transport = transport;
        this.socket = socket;

        // Numbering from this counter starts at 1, so id 0 is used only by the server lookup
        // action.
        this.actionIdCounter = new AtomicInteger(1);
        // All actions written by this writer are framed by the same 7-byte header encoding.
        this.commandHelper = CommandHelper.get7BytesHeaderHelper();
    }

    @Override
    public void run() {
        OutputStream outputStream = null;
        try {
            try {
                outputStream = socket.getOutputStream();

                // cloud hosts first have to answer which server to use
                String host = transport.getServerUrl();
                if (HostNames.isCloudServer(host) || HostNames.isQaServer(host)) {
                    // ready is cleared before the request is sent, so the wait below only ends
                    // once ready becomes true again after this point.
                    transport.ready = false;
                    GetServerAction action = new GetServerAction(transport.getLogin(), transport.getAppKey());
                    action.setId(0);
                    // The action is registered before its bytes are written, so the transport
                    // already knows id 0 when an answer can arrive.
                    transport.registerAction(action);

                    outputStream.write(commandHelper.getBytes(action));

                    // The running check lets a stopped transport end this wait. Interrupts are
                    // swallowed, so sleeping simply resumes.
                    while (!transport.ready && transport.running) {
                        try {
                            Thread.sleep(50);
                        } catch (InterruptedException exception) {
                            //ignore
                        }
                    }
                }

                while (!transport.connected && transport.running) {
                    // A value of -1 means no login is awaiting its answer, so the next queued
                    // action is taken. Otherwise the loop only polls until connected or stopped.
                    if (transport.authRequestId == -1) {
                        checkAndSendLoginAction(outputStream);
                    } else {
                        try {
                            Thread.sleep(50);
                        } catch (InterruptedException exception) {
                            //ignore
                        }
                    }
                }

                while (transport.connected && transport.running) {
                    checkAndSendAction(outputStream);
                }
            } catch (IOException e) {
                // An I/O failure stops the whole connection. Any other exception only ends this
                // run, and the finally block still closes the stream.
                transport.stopConnection(false);
            } catch (Exception e) {
                // other errors only end this writer
            }
        } finally {
            IoUtils.closeQuietly(outputStream);
        }
    }

    private void checkAndSendLoginAction(OutputStream outputStream) throws IOException {
        ServerAction action;
        try {
            // take blocks until an action is queued. On interrupt the error is logged and nothing
            // is sent, and the calling loop tries again.
            action = transport.outgoing.take();
        } catch (InterruptedException e) {
            AppLogger.logError("SocketWriter", "checkAndSendLoginAction", e);
            return;
        }

        // Each taken action gets the next number, e.g. 1, then 2. The counter is shared with the
        // sending phase below, so numbers keep rising across phases.
        action.setId(actionIdCounter.getAndIncrement());
        short actionId = action.getActionId();
        // authentication actions; all but 1 and 81 also wait for their answer
        if (actionId == Action.LOGIN
                || actionId == Action.SHARE_LOGIN
                || actionId == Action.REGISTER
                || actionId == Action.RESET_PASSWORD) {
            // REGISTER and RESET_PASSWORD leave authRequestId at -1, so the loop keeps taking
            // actions after them. LOGIN and SHARE_LOGIN store their id, which pauses sending until
            // connected.
            if (actionId != Action.REGISTER && actionId != Action.RESET_PASSWORD) {
                transport.authRequestId = action.getId();
            }
            // Any authentication action marks the transport as not connected, which keeps this
            // writer in the login phase.
            transport.connected = false;
        }
        transport.registerAction(action);

        outputStream.write(commandHelper.getBytes(action));
    }

    private void checkAndSendAction(OutputStream outputStream) throws IOException {
        ServerAction action;
        try {
            action = transport.outgoing.take();
        } catch (InterruptedException e) {
            AppLogger.logError("SocketWriter", "checkAndSendAction", e);
            return;
        }

        // Numbering continues from the login phase: if the login got 1, the first action here gets
        // 2.
        action.setId(actionIdCounter.getAndIncrement());
        transport.registerAction(action);

        // A failed write throws IOException, which leaves run and stops the connection.
        outputStream.write(commandHelper.getBytes(action));
    }

}
