/*
 * Builds the request that creates a device record for provisioning. The device is turned into JSON
 * with the shared Gson instance, and the JSON goes after the project id in the body. The Device
 * object itself is not kept. The new id and token must therefore be read from the reply.
 */
package com.zenbefen.android.model.protocol.action.device;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.Device;
import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.HardwareMessage;
import com.zenbefen.android.model.protocol.action.ProjectServerAction;
import com.zenbefen.android.util.GsonFactory;

/**
 * Registers a device to be provisioned in a project, using command code 74. The reply is the
 * created device as JSON, carrying its id and auth token.
 */
public final class GetProvisionTokenAction extends ProjectServerAction {

    /**
     * Body is the project id and the device as JSON, e.g. "5\0{...}".
     */
    public GetProvisionTokenAction(int projectId, Device device) {
        super(projectId, Action.GET_PROVISION_TOKEN);
        // The device is serialised once, here, so changes made to it after construction are not
        // sent.
        setBody(HardwareMessage.create(projectId, GsonFactory.getGson().toJson(device)));
    }

    /**
     * Reads only base class state, because this class adds no fields.
     */
    private GetProvisionTokenAction(Parcel in) {
        super(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android unparcels through this field, found by its name.
     */
    public static final Parcelable.Creator<GetProvisionTokenAction> CREATOR = new Parcelable.Creator<GetProvisionTokenAction>() {
        @Override
        public GetProvisionTokenAction createFromParcel(Parcel source) {
            return new GetProvisionTokenAction(source);
        }

        @Override
        public GetProvisionTokenAction[] newArray(int size) {
            return new GetProvisionTokenAction[size];
        }
    };

}
