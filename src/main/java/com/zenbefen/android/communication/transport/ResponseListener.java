package com.zenbefen.android.communication.transport;

import com.zenbefen.android.model.protocol.Response;
import com.zenbefen.android.model.protocol.ResponseWithBody;
import com.zenbefen.android.model.protocol.ServerResponse;

/**
 * Each transport passes its own transport id as the first argument of every callback.
 */
public interface ResponseListener {
    void onServerResponse(int id, ServerResponse response);

    void onResponse(int id, Response response);

    void onResponseWithBody(int id,
                            ResponseWithBody body);

    /**
     * @param transportKind 0 for the server socket, 1 for BLE, 2 for classic Bluetooth
     * @param code the status or error code, e.g. 1004 when a server connection starts
     */
    void onTransportStatus(int transportId, int transportKind, int code);
}
