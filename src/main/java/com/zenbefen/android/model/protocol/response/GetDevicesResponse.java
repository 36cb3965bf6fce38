/*
 * Holds a project's device list from a reply, or only the response code when no list came. Both
 * constructors fix the action to GET_DEVICES. getDevices returns the body typed as the list.
 */
package com.zenbefen.android.model.protocol.response;

import com.zenbefen.android.model.Device;
import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.BodyServerResponse;

import java.util.ArrayList;

/**
 * Device list of one project (action 45). The caller sets the project id.
 */
public final class GetDevicesResponse extends BodyServerResponse<ArrayList<Device>> {

    public GetDevicesResponse(int messageId, ArrayList<Device> devices) {
        // Success form: the list becomes the body, and the project id is set later by the caller.
        super(messageId, Action.GET_DEVICES, devices);
    }

    /**
     * Code-only form: no list is passed in.
     */
    public GetDevicesResponse(int messageId, short responseCode) {
        super(messageId, responseCode, Action.GET_DEVICES);
    }

    /**
     * Returns the body as the list type fixed by the generic parameter.
     */
    public ArrayList<Device> getDevices() {
        return getObjectBody();
    }

}
