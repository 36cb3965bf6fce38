/*
 * Keeps a bounded in-memory history of app usage events and writes each one to the debug log.
 * Every track and send method goes through record, which holds the lock while it appends and
 * trims. syncUser must run for trackLogin to carry the current login, because userId is set only
 * there.
 */
package com.zenbefen.android;

import com.zenbefen.android.model.auth.User;

import org.slf4j.Logger;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Local usage recorder. Events are kept in memory (the last MAX_EVENTS) and written to the log;
 * nothing is sent anywhere.
 */
public final class Analytics {

    /**
     * When the 101st event is added the oldest is dropped, so the history holds at most 100
     * events.
     */
    private static final int MAX_EVENTS = 100;

    public static final class Event {
        public final long time;
        public final String name;
        public final String value;

        Event(String name, String value) {
            // time is stamped when the event is created, in milliseconds since the epoch.
            this.time = System.currentTimeMillis();
            this.name = name;
            this.value = value;
        }
    }

    private final Logger logger = AppLogger.getInstance().getLogger("Analytics");
    private final BaseApplication app;
    private final LinkedList<Event> events = new LinkedList<>();

    private String userId;

    Analytics(BaseApplication app) {
        this.app = app;
    }

    private synchronized void record(String name, String value) {
        events.add(new Event(name, value));
        if (events.size() > MAX_EVENTS) {
            events.removeFirst();
        }
        logger.debug("{}: {}", name, value);
    }

    /**
     * Takes the current user's login as the id of the following events (null when logged out).
     */
    public void syncUser() {
        User user = app.getCurrentUser();
        userId = (user == null || user.isNotLogged()) ? null : user.login;
        record("user", userId);
    }

    public void trackLogin() {
        record("login", userId);
    }

    public void sendServerEvent(String server) {
        record("server", server);
    }

    public void sendConnectionEvent(BaseApplication application) {
        record("connection", application.isConnected() ? "network" : "no network");
    }

    /**
     * Returns a copy taken under the lock, so callers may iterate it while new events arrive.
     */
    public synchronized List<Event> getEvents() {
        return new ArrayList<>(events);
    }

    public String getUserId() {
        return userId;
    }
}
