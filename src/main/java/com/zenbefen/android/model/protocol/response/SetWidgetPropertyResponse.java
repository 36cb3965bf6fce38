/*
 * Delivers a server-side change to one widget property as a property name and a value string,
 * using pooled instances. obtain reuses an instance from a shared concurrent queue and rewrites
 * its message id, project id, widget id, property and value, or constructs a new one when the
 * queue is empty. release puts the instance back after the base release. Every instance is created
 * with response code OK and action SET_WIDGET_PROPERTY, and obtain relies on a reused instance
 * still holding those.
 */
package com.zenbefen.android.model.protocol.response;

import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.ServerResponse;

import java.util.AbstractQueue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Response for widget property change
 */
public class SetWidgetPropertyResponse extends ServerResponse {

    private int widgetId;
    private String property;
    private String value;

    /**
     * This queue is shared across threads and holds only instances of this class.
     */
    private static final AbstractQueue<SetWidgetPropertyResponse> responses = new ConcurrentLinkedQueue<>();

    private SetWidgetPropertyResponse(int messageId, int projectId, int widgetId, String property, String value) {
        super(messageId, OK, Action.SET_WIDGET_PROPERTY);
        setProjectId(projectId);
        this.widgetId = widgetId;
        this.property = property;
        this.value = value;
    }

    public static SetWidgetPropertyResponse obtain(int messageId, int projectId, int widgetId, String property, String value) {
        SetWidgetPropertyResponse response = responses.poll();
        if (response == null) {
            response = new SetWidgetPropertyResponse(messageId, projectId, widgetId, property, value);
        } else {
            response.setMessageId(messageId);
            response.setProjectId(projectId);
            response.widgetId = widgetId;
            response.property = property;
            response.value = value;
        }
        return response;
    }

    public int getWidgetId() {
        return widgetId;
    }

    public String getProperty() {
        return property;
    }

    public String getValue() {
        return value;
    }

    @Override
    public void release() {
        // The instance may be reused by a later obtain, so it must not be read after release.
        super.release();
        responses.offer(this);
    }
}
