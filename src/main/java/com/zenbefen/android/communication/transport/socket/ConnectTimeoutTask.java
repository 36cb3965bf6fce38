/*
 * Posted with a delay when a connection starts; if the transport is still not marked connected
 * when it runs, it disconnects and reports status 1001 to the listener.
 */
package com.zenbefen.android.communication.transport.socket;

class ConnectTimeoutTask implements Runnable {

    private SocketTransport transport;

    ConnectTimeoutTask(SocketTransport transport) {
        this.transport = transport;
    }

    @Override
    public void run() {
        if (transport != null && !transport.connected) {
            transport.disconnect();
            transport.getListener().onTransportStatus(transport.getTransportId(), 0, 1001);
        }
        transport = null;
    }
}
