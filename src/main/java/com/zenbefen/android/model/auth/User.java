/*
 * Holds one account's sign-in data and the server it talks to. It is built either from login
 * details plus a ServerHolder or from a SharedProfile for a shared project. The constructors that
 * take a ServerHolder, and update, pick the built-in host and port when the holder is marked
 * default, and otherwise copy its host and port. isNotLogged, isShared and isFacebook work out the
 * kind of sign-in from which credential fields are set, and equality rests only on login, server
 * and port.
 */
package com.zenbefen.android.model.auth;

import android.text.TextUtils;

import com.zenbefen.android.model.ServerHolder;
import com.zenbefen.android.model.SharedProfile;

public class User {

    public static final String SERVER_QA = "qa-host.example";
    public static final String SERVER_DEFAULT = "cloud-host.example";
    public static final int PORT_LOCAL = 9443;
    public static final int PORT_HARDWARE_LIBRARY = 80;
    public static final int PORT_DEFAULT = 443;

    public String login;
    public String password;
    public boolean logged;

    public String server;
    public int port;

    /**
     * Stays -1 unless the SharedProfile constructor copies a project id in.
     */
    public int sharedProjectId = -1;
    public String sharedProjectTitle;
    public String sharedToken;
    public boolean isSharedPublic;

    public String facebook;
    public boolean revoked;

    public String geoServer;

    /**
     * Uses the built-in host and port; login and every credential stay null, so isNotLogged is
     * true until they are set.
     */
    public User() {
        this.logged = false;
        this.server = SERVER_DEFAULT;
        this.port = PORT_DEFAULT;
    }

    /**
     * serverHolder must not be null, because its isDefault flag is read right away. password stays
     * null, so isNotLogged here depends only on login and the facebook value.
     */
    public User(String login, String facebook, ServerHolder serverHolder) {
        this.logged = false;

        this.facebook = facebook;

        this.login = login;
        if (serverHolder.isDefault) {
            this.server = SERVER_DEFAULT;
            this.port = PORT_DEFAULT;
        } else {
            this.server = serverHolder.host;
            this.port = serverHolder.port;
        }
    }

    public User(String login, String password, boolean logged, ServerHolder serverHolder, String sharedToken, boolean isSharedPublic) {
        this.login = login;
        this.password = password;
        this.logged = logged;

        this.sharedToken = sharedToken;
        this.isSharedPublic = isSharedPublic;

        if (serverHolder.isDefault) {
            this.server = SERVER_DEFAULT;
            this.port = PORT_DEFAULT;
        } else {
            this.server = serverHolder.host;
            this.port = serverHolder.port;
        }
    }

    public User(String login, String password, boolean logged, ServerHolder serverHolder) {
        this(login, password, logged, serverHolder, null, false);
    }

    /**
     * logged is left false. isSharedPublic is true only for the PROJECT_SHARE_PUBLIC type, so any
     * other share type gives a non-public share.
     */
    public User(SharedProfile shareProfile) {
        this.login = shareProfile.username;
        this.sharedToken = shareProfile.token;
        this.server = shareProfile.server;
        this.port = shareProfile.port;
        this.isSharedPublic = shareProfile.type == SharedProfile.Type.PROJECT_SHARE_PUBLIC;

        this.sharedProjectId = shareProfile.projectId;
        this.sharedProjectTitle = shareProfile.projectTitle;
    }

    /**
     * True when login is empty, or when password, sharedToken and facebook are all empty. For
     * example, login "a" with only a shared token gives false, while login "a" with nothing else
     * gives true.
     */
    public boolean isNotLogged() {
        return TextUtils.isEmpty(login)
                || (TextUtils.isEmpty(password) && TextUtils.isEmpty(sharedToken)
                && TextUtils.isEmpty(facebook));
    }

    public void update(ServerHolder serverHolder) {
        if (serverHolder.isDefault) {
            this.server = SERVER_DEFAULT;
            this.port = PORT_DEFAULT;
        } else {
            this.server = serverHolder.host;
            this.port = serverHolder.port;
        }
    }

    /**
     * geoServer, once set, overrides server; otherwise the configured host is returned.
     */
    public String getUserServerUrl() {
        return geoServer == null ? server : geoServer;
    }

    /**
     * Only null counts as absent here, so an empty token still makes the user shared, although
     * isNotLogged treats an empty token as missing.
     */
    public boolean isShared() {
        return sharedToken != null;
    }

    public boolean isFacebook() {
        return facebook != null;
    }

    /**
     * Compares only port, login and server, each null-safely. Passwords, tokens and flags are
     * ignored, so two sign-ins to the same login on the same host and port are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        User user = (User) o;

        if (port != user.port) return false;
        if (login != null ? !login.equals(user.login) : user.login != null) return false;
        return !(server != null ? !server.equals(user.server) : user.server != null);

    }

    /**
     * Combines the same three fields as equals with the usual 31 multiplier, so equal users hash
     * alike.
     */
    @Override
    public int hashCode() {
        int result = login != null ? login.hashCode() : 0;
        result = 31 * result + (server != null ? server.hashCode() : 0);
        result = 31 * result + port;
        return result;
    }

    @Override
    public String toString() {
        return "User{" +
                "login='" + login + '\'' +
                ", password='" + password + '\'' +
                ", logged=" + logged +
                ", server='" + server + '\'' +
                ", port=" + port +
                ", sharedProjectId=" + sharedProjectId +
                ", sharedProjectTitle='" + sharedProjectTitle + '\'' +
                ", sharedToken='" + sharedToken + '\'' +
                ", isSharedPublic=" + isSharedPublic +
                ", facebook='" + facebook + '\'' +
                ", revoked=" + revoked +
                ", geoServer='" + geoServer + '\'' +
                '}';
    }
}
