/*
 * Typed getters and setters over the app preferences for the signed-in user, server address, app
 * version, on/off flag, per-tile key prefixes and per-network values. Every write goes through an
 * editor with apply and is followed by BackupManager.dataChanged. The server and port passed to
 * the constructor are only fallbacks: getServerHolder prefers saved values, and every User built
 * here receives that holder.
 */
package com.zenbefen.android;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.SharedPreferences;

import com.zenbefen.android.model.ServerHolder;
import com.zenbefen.android.model.auth.User;
import com.preferences.PreferencesWrapper;

import java.util.Map;

public class AppPreferences implements ServerManager {

    private final String packageName;
    private final String server;
    private final int port;

    /**
     * Backing store; getPreferences returns it typed as SharedPreferences.
     */
    private PreferencesWrapper prefs;

    public AppPreferences(Context context, String server, int port) {
        prefs = new PreferencesWrapper(context);
        packageName = context.getPackageName();

        this.server = server;
        this.port = port;
    }

    @SuppressWarnings("WeakerAccess")
    protected SharedPreferences getPreferences() {
        return prefs;
    }

    /**
     * Rebuilds the user from the keys that saveUser writes. Missing keys fall back to an empty
     * login and password, not logged in, no shared token, not public, and -1 for the shared
     * project id.
     */
    public User loadUser() {
        User user = new User(prefs.getString("login", ""), prefs.getString("password", ""), prefs.getBoolean("logged", false), getServerHolder(),
                prefs.getString("sharedToken", null), prefs.getBoolean("isPublic", false));
        user.facebook = prefs.getString("fb", null);
        user.sharedProjectId = prefs.getInt("dashId", -1);
        user.sharedProjectTitle = prefs.getString("dashTitle", null);
        user.geoServer = prefs.getString("geoServer", null);
        return user;
    }

    public User createUserForLogin(String userName) {
        return new User(userName, null, false, getServerHolder());
    }

    public User createEmptyUser() {
        return new User(null, null, false, getServerHolder());
    }

    public void saveUser(User user) {
        prefs.createEditor()
                .putString("login", user.login)
                .putString("password", user.password)
                .putBoolean("logged", user.logged)
                .putString("sharedToken", user.sharedToken)
                .putBoolean("isPublic", user.isSharedPublic)
                .putInt("dashId", user.sharedProjectId)
                .putString("dashTitle", user.sharedProjectTitle)
                .putString("fb", user.facebook)
                .putString("geoServer", user.geoServer)
                .apply();
        BackupManager.dataChanged(packageName);
    }

    String getAppVersion() {
        return prefs.getString("appVersion", "");
    }

    void setAppVersion(String version) {
        prefs.createEditor().putString("appVersion", version).apply();
        BackupManager.dataChanged(packageName);
    }

    public boolean isAppOn() {
        return prefs.getBoolean("appIsOn", false);
    }

    public void setAppOn(boolean isOn) {
        prefs.createEditor().putBoolean("appIsOn", isOn).apply();
        BackupManager.dataChanged(packageName);
    }

    /**
     * Key example: template 12 and stream 3 give "t_12_3". The t_ prefix is what lets clearTiles
     * find the entry.
     */
    public void saveTile(int tileTemplateId, int dataStreamId, String tileKeyPrefix) {
        prefs.createEditor().putString(String.format("t_%s_%s", tileTemplateId, dataStreamId), tileKeyPrefix).apply();
        BackupManager.dataChanged(packageName);
    }

    /**
     * Returns an empty string when nothing was saved for the pair.
     */
    public String loadTile(int tileTemplateId, int dataStreamId) {
        return prefs.getString(String.format("t_%s_%s", tileTemplateId, dataStreamId), "");
    }

    /**
     * Removes every matching key found in the getAll snapshot through one editor, so a single
     * apply and a single backup notice cover the whole clear.
     */
    void clearTiles() {
        Map<String, ?> map = prefs.getAll();
        SharedPreferences.Editor editor = prefs.createEditor();
        for (String key : map.keySet()) {
            if (key != null && isCacheKey(key)) {
                editor.remove(key);
            }
        }
        editor.apply();
        BackupManager.dataChanged(packageName);
    }

    @SuppressWarnings("WeakerAccess")
    protected boolean isCacheKey(String key) {
        return key.startsWith("t_") || key.startsWith("st_") || key.startsWith("ad_");
    }


    public void setServer(String server, int port) {
        // A server counts as default when it is a substring of "zenbefen-cloud.com", e.g.
        // "zenbefen-cloud.com" itself. A null server throws NullPointerException.
        saveServer("zenbefen-cloud.com".contains(server), server, port);
    }

    /**
     * Also drops geoServer, so a geo server stored for the previous server is not kept alongside
     * the new one.
     */
    public void saveServer(boolean isDefault, String server, int port) {
        prefs.createEditor().putBoolean("isDefault", isDefault)
                .putString("server", server)
                .putInt("port", port)
                .remove("geoServer")
                .apply();
        BackupManager.dataChanged(packageName);
    }

    /**
     * With nothing saved and a constructor server of "zenbefen-cloud.com", isDefault is true and
     * the holder carries the constructor server and port.
     */
    public ServerHolder getServerHolder() {
        boolean isDefault = prefs.getBoolean("isDefault", "zenbefen-cloud.com".contains(server));
        return new ServerHolder(isDefault, prefs.getString("server", server), prefs.getInt("port", port));
    }

    public String getWifiValue(Context context, String key) {
        // Key example: "home" is stored under "wifi_home".
        key = String.format("wifi_%s", key);
        return prefs.getString(key, null);
    }

    public void setWifiValue(Context context, String key, String value) {
        key = String.format("wifi_%s", key);
        prefs.createEditor().putString(key, value).apply();
        BackupManager.dataChanged(packageName);
    }
}
