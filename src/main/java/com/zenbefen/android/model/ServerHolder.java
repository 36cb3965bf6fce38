/*
 * Immutable value for the chosen server: a default flag plus a host and a port, with a toString
 * for logging.
 */
package com.zenbefen.android.model;

/**
 * The server the app talks to, as stored in the preferences. When isDefault is set, the user's
 * server is the built-in cloud server and host and port are ignored.
 */
public class ServerHolder {

    public final boolean isDefault;
    public final String host;
    /**
     * Only meaningful when isDefault is false. The class does no range check on the port.
     */
    public final int port;

    public ServerHolder(boolean isDefault, String host, int port) {
        this.isDefault = isDefault;
        this.host = host;
        this.port = port;
    }

    @Override
    public String toString() {
        return "ServerHolder{isDefault=" + isDefault + ", host='" + host + "', port=" + port + '}';
    }

}
