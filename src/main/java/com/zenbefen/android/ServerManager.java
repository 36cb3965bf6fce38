/*
 * Contract for storing the login server and per-device tokens. Implementations supply the holder,
 * the server setters and saveTile and loadTile. The default methods only forward to
 * getServerHolder or loadTile, so they always return the same values.
 */
package com.zenbefen.android;

import com.zenbefen.android.model.ServerHolder;

/**
 * Server and device-token store of the app (app.serverManager). AppPreferences implements it.
 */
public interface ServerManager {

    ServerHolder getServerHolder();

    void setServer(String server, int port);

    void saveServer(boolean isDefault, String server, int port);

    /**
     * Stores the token of a device (dataStreamId) in a project (tileTemplateId).
     */
    void saveTile(int tileTemplateId, int dataStreamId, String tileKeyPrefix);

    String loadTile(int tileTemplateId, int dataStreamId);

    /**
     * The server new logins go to.
     */
    default ServerHolder getServer() {
        return getServerHolder();
    }

    default ServerHolder getServerUrl() {
        return getServerHolder();
    }

    /**
     * The token of a device stored by saveTile; "" when none is stored.
     */
    default String getTargetToken(int projectId, int deviceId) {
        // Arguments map in order: projectId becomes loadTile's tileTemplateId and deviceId becomes
        // its dataStreamId.
        return loadTile(projectId, deviceId);
    }
}
