/*
 * Lists the four request methods a webhook may be set to use.
 */
package com.zenbefen.android.model.widget.other.webhook;

/**
 * HTTP methods a webhook can use; the constant name is the JSON value and the "method" property
 * value.
 */
public enum SupportedWebhookMethod {

    GET,
    POST,
    PUT,
    DELETE

}
