/*
 * Reports that a device in a project went online or offline, using pooled instances instead of
 * allocating one per event. obtain takes a released instance from a shared concurrent queue and
 * overwrites its fields, or builds a new one when the queue is empty. release returns the instance
 * to the queue after the base class has done its own release. The online state is not stored
 * separately but read back from the action id.
 */
package com.zenbefen.android.model.protocol.response;

import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.ServerResponse;

import java.util.AbstractQueue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class DeviceStatusChangedResponse extends ServerResponse {

    private int projectId;
    private int deviceId;

    /**
     * This queue is shared by all threads; ConcurrentLinkedQueue lets poll and offer run without
     * extra locking.
     */
    private static final AbstractQueue<DeviceStatusChangedResponse> responses =
            new ConcurrentLinkedQueue<>();

    private DeviceStatusChangedResponse(int messageId,
            int projectId,
            int deviceId,
            boolean isOnline) {
        super(messageId, OK, isOnline ? Action.DEVICE_CONNECTED : Action.DEVICE_OFFLINE);
        this.projectId = projectId;
        this.deviceId = deviceId;
    }

    public static DeviceStatusChangedResponse obtain(int messageId,
            int projectId,
            int deviceId,
            boolean isOnline) {
        DeviceStatusChangedResponse response = responses.poll();
        if (response == null) {
            response = new DeviceStatusChangedResponse(messageId, projectId, deviceId, isOnline);
        } else {
            // A reused instance must have every field rewritten here, because it still holds the
            // values from its last use.
            response.setActionId(isOnline ? Action.DEVICE_CONNECTED : Action.DEVICE_OFFLINE);
            response.setMessageId(messageId);
            response.setProjectId(projectId);
            response.projectId = projectId;
            response.deviceId = deviceId;
        }
        return response;
    }

    @Override
    public void release() {
        super.release();
        responses.offer(this);
    }

    @Override
    public int getProjectId() {
        return projectId;
    }

    public int getDeviceId() {
        return deviceId;
    }

    public boolean isOnline() {
        // DEVICE_CONNECTED means online and DEVICE_OFFLINE means offline; isOffline checks its own
        // action id rather than negating isOnline.
        return getActionId() == Action.DEVICE_CONNECTED;
    }

    public boolean isOffline() {
        return getActionId() == Action.DEVICE_OFFLINE;
    }
}
