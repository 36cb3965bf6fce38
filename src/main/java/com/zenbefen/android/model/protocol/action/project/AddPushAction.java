/*
 * Builds the request that registers a push target for a project by combining the project id,
 * device token and provider into one body through HardwareMessage.create. No fields are added
 * here, so only superclass state is parceled.
 */
package com.zenbefen.android.model.protocol.action.project;

import android.os.Parcel;

import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.HardwareMessage;
import com.zenbefen.android.model.protocol.action.ProjectServerAction;

public final class AddPushAction extends ProjectServerAction {

    public AddPushAction(int projectId, String deviceToken, String provider) {
        super(projectId, Action.ADD_PUSH);
        setBody(HardwareMessage.create(projectId, deviceToken, provider));
    }

    private AddPushAction(Parcel in) {
        super(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Required by the Parcelable contract; unmarshalling goes through the private constructor,
     * which reads exactly what the superclass wrote.
     */
    public static final Creator<AddPushAction> CREATOR = new Creator<AddPushAction>() {
        @Override
        public AddPushAction createFromParcel(Parcel source) {
            return new AddPushAction(source);
        }

        @Override
        public AddPushAction[] newArray(int size) {
            return new AddPushAction[size];
        }
    };

}
