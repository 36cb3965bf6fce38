/*
 * Immutable holder of one text value, with no getter; the field name matches the JSON key.
 */
package com.zenbefen.android.communication.transport.http.request;

/**
 * JSON body of a push notification sent over HTTP: {"body":"text"}.
 */
public final class NotificationRequest {

    private final String body;

    public NotificationRequest(String body) {
        this.body = body;
    }

}
