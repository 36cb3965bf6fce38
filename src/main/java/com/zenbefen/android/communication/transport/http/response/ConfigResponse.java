package com.zenbefen.android.communication.transport.http.response;

/**
 * Answer of the device to GET /config. Provisioning looks only at the HTTP status (200 accepted,
 * 404 network not found), so the JSON object may be empty, e.g. {}. An empty body fails the JSON
 * conversion and counts as a failed attempt.
 */
public final class ConfigResponse {
}
