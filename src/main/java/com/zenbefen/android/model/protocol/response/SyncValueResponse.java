/*
 * Delivers a synced value for a widget, pooling instances so that each sync message does not
 * allocate a new object. obtain either takes a released instance from a shared concurrent queue
 * and rewrites its message id, project id, widget id and value, or constructs a new OK/SYNC
 * response. release returns the instance to the queue after the base release. Pin type and pin
 * index are not part of obtain and are set afterwards through their public setters.
 */
package com.zenbefen.android.model.protocol.response;

import com.zenbefen.android.model.enums.PinType;
import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.ServerResponse;

import java.util.AbstractQueue;
import java.util.concurrent.ConcurrentLinkedQueue;

public final class SyncValueResponse extends ServerResponse {

    private int widgetId;
    private String value;

    private PinType pinType;
    private int pinIndex;

    private static final AbstractQueue<SyncValueResponse> responses = new ConcurrentLinkedQueue<>();

    /**
     * Callers that need pin information must set pin type and index after this call, because
     * obtain does not touch those fields.
     */
    public static SyncValueResponse obtain(int messageId, int projectId, int widgetId, String value) {
        SyncValueResponse response = responses.poll();
        if (response == null) {
            response = new SyncValueResponse(messageId, projectId, widgetId, value);
        } else {
            response.setMessageId(messageId);
            response.setProjectId(projectId);
            response.setWidgetId(widgetId);
            response.setValue(value);
        }
        return response;
    }

    private SyncValueResponse(int messageId, int projectId, int widgetId, String value) {
        super(messageId, OK, Action.SYNC);
        this.widgetId = widgetId;
        this.value = value;
        setProjectId(projectId);
    }

    @Override
    public void release() {
        // super.release runs before the offer, so the instance goes back into the queue only after
        // the base class has finished with it.
        super.release();
        responses.offer(this);
    }

    /**
     * The private setters serve only obtain's reuse path, so widget id and value cannot be changed
     * from outside the class.
     */
    private void setWidgetId(int widgetId) {
        this.widgetId = widgetId;
    }

    private void setValue(String value) {
        this.value = value;
    }

    public PinType getPinType() {
        return pinType;
    }

    public void setPinType(PinType pinType) {
        this.pinType = pinType;
    }

    public int getPinIndex() {
        return pinIndex;
    }

    public void setPinIndex(int pinIndex) {
        this.pinIndex = pinIndex;
    }

    public int getWidgetId() {
        return widgetId;
    }

    public String getValue() {
        return value;
    }
}
