package com.zenbefen.android.communication.transport;

import com.zenbefen.android.model.protocol.Response;
import com.zenbefen.android.model.protocol.ResponseWithBody;
import com.zenbefen.android.model.protocol.ServerResponse;

/**
 * BleTransport passes its own transport id as the first argument of every callback.
 */
public interface ResponseListener {
    void onServerResponse(int id, ServerResponse response);

    void onResponse(int id, Response response);

    void onResponseWithBody(int id,
                            ResponseWithBody body);

    void onHardwareCommand(int type, int id, int command);
}
