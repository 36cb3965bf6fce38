/*
 * Builds the request that emails a project export, using the EMAIL_QR action and a body made by
 * HardwareMessage.create from the project id and the target email address. It keeps no fields of
 * its own, so the parceled form is only superclass state, restored through CREATOR.
 */
package com.zenbefen.android.model.protocol.action.project;

import android.os.Parcel;

import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.HardwareMessage;
import com.zenbefen.android.model.protocol.action.ProjectServerAction;

public final class SendExportViaEmailAction extends ProjectServerAction {

    public SendExportViaEmailAction(int projectId, String email) {
        super(projectId, Action.EMAIL_QR);
        setBody(HardwareMessage.create(projectId, email));
    }

    private SendExportViaEmailAction(Parcel in) {
        super(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SendExportViaEmailAction> CREATOR = new Creator<SendExportViaEmailAction>() {
        @Override
        public SendExportViaEmailAction createFromParcel(Parcel source) {
            return new SendExportViaEmailAction(source);
        }

        @Override
        public SendExportViaEmailAction[] newArray(int size) {
            return new SendExportViaEmailAction[size];
        }
    };

}
