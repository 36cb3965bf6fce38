/*
 * Routes project activation and deactivation to one transport. It uses the single shared
 * transport, or looks one up in the map by project id, and ignores projects that have no transport
 * of this group's class.
 */
package com.zenbefen.android.communication.transport;

import android.util.SparseArray;

import com.zenbefen.android.model.Project;

/**
 * One kind of connection (the server link, BLE or Bluetooth serial) told when a project becomes
 * active or inactive, so the transport schedules or drops the periodic reads of its widgets.
 * Either one transport serves every project, or each project has its own transport of the given
 * type.
 */
public final class TransportGroup {

    /**
     * Exactly one of sharedTransport and projectTransports is set, depending on which constructor
     * was used.
     */
    private final BaseTransport sharedTransport;
    private final SparseArray<BaseTransport> projectTransports;
    private final Class<? extends BaseTransport> type;

    public TransportGroup(BaseTransport sharedTransport) {
        this.sharedTransport = sharedTransport;
        this.projectTransports = null;
        // Taken from the transport itself, so the shared transport must be non-null and always
        // passes the type check in find.
        this.type = sharedTransport.getClass();
    }

    /**
     * projectTransports is the live project id to transport map of the service; only transports
     * of the given type belong to this group.
     */
    public TransportGroup(SparseArray<BaseTransport> projectTransports, Class<? extends BaseTransport> type) {
        this.sharedTransport = null;
        this.projectTransports = projectTransports;
        this.type = type;
    }

    private BaseTransport find(Project project) {
        BaseTransport transport = sharedTransport != null
                ? sharedTransport
                : projectTransports.get(project.getId());
        // A project with no entry in the map gives null, which isInstance rejects. A transport of
        // another class is skipped too, so several groups can read one map.
        return type.isInstance(transport) ? transport : null;
    }

    public void activate(Project project) {
        BaseTransport transport = find(project);
        if (transport != null) {
            transport.onProjectActivated(project);
        }
    }

    public void deactivate(Project project) {
        BaseTransport transport = find(project);
        if (transport != null) {
            transport.onProjectDeactivated(project);
        }
    }

}
