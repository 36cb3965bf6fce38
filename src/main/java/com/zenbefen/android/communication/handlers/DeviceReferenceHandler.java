/*
 * Turns replies to a device reference lookup into a GetDeviceReferenceMetaFieldResponse that
 * carries the device and meta field ids of the request. A body reply is parsed with the shared
 * Gson, then written onto every matching meta field and passed to listeners. A status-only reply
 * just carries the server code through. Both paths need a GetDeviceReferenceMetaFieldAction to
 * fill in the ids.
 */
package com.zenbefen.android.communication.handlers;

import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.model.Device;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.UserProfile;
import com.zenbefen.android.model.device.MetaField;
import com.zenbefen.android.model.device.metafields.DeviceReferenceMetaField;
import com.zenbefen.android.model.protocol.Response;
import com.zenbefen.android.model.protocol.ResponseWithBody;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.action.device.GetDeviceReferenceMetaFieldAction;
import com.zenbefen.android.model.protocol.response.GetDeviceReferenceMetaFieldResponse;
import com.zenbefen.android.util.GsonFactory;

/**
 * Replies to 130 (devices a device reference meta field may point at). The body is a JSON array
 * of devices. It is kept on the local meta field too, so the picker opens later without another
 * request.
 */
final class DeviceReferenceHandler extends ResponseHandlers.ResponseHandler {

    @Override
    public ServerResponse handleBody(ResponseWithBody response, ServerAction action, CommunicationService service) {
        // Without the request that asked for the list there are no ids to attach, so code 2 is
        // returned without ids and nothing local changes.
        if (!(action instanceof GetDeviceReferenceMetaFieldAction)) {
            return new GetDeviceReferenceMetaFieldResponse(response.getMessageId(), (short) 2);
        }
        GetDeviceReferenceMetaFieldAction referenceAction = (GetDeviceReferenceMetaFieldAction) action;
        int deviceId = referenceAction.getDeviceId();
        int metaFieldId = referenceAction.getMetaFieldId();

        // A body that Gson reads as null, such as an empty one, yields code 11 with the ids but no
        // device list, and the local meta fields stay as they were.
        Device[] devices = GsonFactory.getGson().fromJson(response.getBodyAsString(), Device[].class);
        if (devices == null) {
            return new GetDeviceReferenceMetaFieldResponse(response.getMessageId(), (short) 11, deviceId, metaFieldId);
        }

        // Every synchronized project holding the device is updated, not just the first. A meta
        // field id that is missing or names a field of another kind is skipped by the instanceof
        // check.
        for (Project project : UserProfile.INSTANCE.getSynchronizedProject()) {
            if (project.containsDevice(deviceId)) {
                MetaField metaField = project.getDevice(deviceId).getMetaField(metaFieldId);
                if (metaField instanceof DeviceReferenceMetaField) {
                    ((DeviceReferenceMetaField) metaField).setDevices(devices);
                }
            }
        }

        return new GetDeviceReferenceMetaFieldResponse(response.getMessageId(), (short) 200,
                deviceId, metaFieldId, devices);
    }

    @Override
    public ServerResponse handleResponse(Response response, ServerAction action, CommunicationService service) {
        if (action instanceof GetDeviceReferenceMetaFieldAction) {
            GetDeviceReferenceMetaFieldAction referenceAction = (GetDeviceReferenceMetaFieldAction) action;
            // A reply without a body still reports which device and meta field it answers, so
            // listeners can match it to their request.
            return new GetDeviceReferenceMetaFieldResponse(response.getMessageId(), response.getResponseCode(),
                    referenceAction.getDeviceId(), referenceAction.getMetaFieldId());
        }
        return new GetDeviceReferenceMetaFieldResponse(response.getMessageId(), response.getResponseCode());
    }

}
