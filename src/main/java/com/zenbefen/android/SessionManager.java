/*
 * Thin front to the AppCache singleton for dashboard state, plus one call that asks the
 * communication service to sync a project. Every getter fetches AppCache.getInstance() at call
 * time. AppCache.createInstance must therefore have run first, which BaseApplication.onCreate does
 * before building this object. Only the application context is kept, so holding this object in the
 * Application does not keep an activity alive.
 */
package com.zenbefen.android;

import android.content.Context;
import android.util.SparseArray;

import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.model.enums.GraphPeriod;
import com.zenbefen.android.model.protocol.action.project.SyncAction;
import com.zenbefen.android.model.widget.sensors.GPSStream;
import com.zenbefen.android.model.widget.sensors.GPSTrigger;

import java.util.LinkedList;

/**
 * Dashboard state kept for the session (app.sessionManager): the tab, chart period and device
 * selected per project, and the GPS streams and triggers. The values live in AppCache, so they
 * survive a restart of the app.
 */
public final class SessionManager {

    private final Context context;

    /**
     * Package-private, so only code in com.zenbefen.android, such as BaseApplication, can create
     * it.
     */
    SessionManager(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Looked up on every call rather than stored, so this object keeps no reference of its own to
     * the cache.
     */
    private static AppCache cache() {
        return AppCache.getInstance();
    }

    /**
     * Re-reads the stored state, so a newly loaded profile starts from what was saved.
     */
    public void reset() {
        cache().loadFromPrefs();
    }

    public GraphPeriod getGraphPeriod(int projectId, int widgetId) {
        return cache().getSuperGraph(projectId, widgetId);
    }

    /**
     * -1 when no tab is stored for the project.
     */
    public int getTabIndex(int projectId) {
        return cache().getTab(projectId);
    }

    /**
     * -1 when no device is selected in the project's tiles.
     */
    public int getSelectedDeviceId(int projectId) {
        return cache().getTilesSelection(projectId);
    }

    public SparseArray<LinkedList<GPSTrigger>> getGpsTriggers() {
        return cache().getGpsTriggers();
    }

    public SparseArray<GPSStream> getGpsStreams() {
        return cache().getGpsStreams();
    }

    /**
     * Asks the server for the current values of the whole project.
     */
    public void syncProject(int projectId) {
        // Sends a SyncAction built from the project id alone, using the stored application
        // context, so any screen can call it.
        CommunicationService.startSendAction(context, new SyncAction(projectId));
    }
}
