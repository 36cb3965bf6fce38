/*
 * Immutable holder of an outgoing email's three values, with no getters; each field name matches a
 * key of the JSON body.
 */
package com.zenbefen.android.communication.transport.http.request;

/**
 * JSON body of an email sent over HTTP: {"to":"address","subj":"subject","title":"text"}.
 */
public final class EmailRequest {

    private final String to;
    private final String subj;
    private final String title;

    public EmailRequest(String to, String subj, String title) {
        this.to = to;
        this.subj = subj;
        this.title = title;
    }

}
