/*
 * Builds the request for a project's device list. The reply is built as GetDevicesResponse under
 * the same GET_DEVICES action. ProjectServerAction holds all the state, so the Parcel constructor
 * only hands off to it.
 */
package com.zenbefen.android.model.protocol.action.device;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.action.ProjectServerAction;

/**
 * Asks for the device list of a project, using command code 45. The reply is a JSON array of
 * devices.
 */
public final class GetDevicesAction extends ProjectServerAction {

    /**
     * Body is the project id as decimal text, e.g. 42 sends "42".
     */
    public GetDevicesAction(int projectId) {
        // The project id is kept by the base class and also sent as the whole body.
        super(projectId, Action.GET_DEVICES);
        setBody(String.valueOf(projectId));
    }

    /**
     * Relies on the inherited writeToParcel, since there are no extra fields to read.
     */
    private GetDevicesAction(Parcel in) {
        super(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Unparcelling finds this field by name.
     */
    public static final Parcelable.Creator<GetDevicesAction> CREATOR = new Parcelable.Creator<GetDevicesAction>() {
        @Override
        public GetDevicesAction createFromParcel(Parcel source) {
            return new GetDevicesAction(source);
        }

        @Override
        public GetDevicesAction[] newArray(int size) {
            return new GetDevicesAction[size];
        }
    };

}
