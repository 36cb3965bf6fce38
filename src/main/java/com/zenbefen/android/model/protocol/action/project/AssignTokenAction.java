/*
 * Builds the request that assigns a scanned QR code to a project. The code goes into the body
 * alongside the project id and is also kept in its own field, so callers can read it back with
 * getQrCode, including after the action has been parceled.
 */
package com.zenbefen.android.model.protocol.action.project;

import android.os.Parcel;

import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.HardwareMessage;
import com.zenbefen.android.model.protocol.action.ProjectServerAction;

public final class AssignTokenAction extends ProjectServerAction {

    private String qrCode;

    public AssignTokenAction(int projectId, String qrCode) {
        super(projectId, Action.ASSIGN_TOKEN);
        setBody(HardwareMessage.create(projectId, qrCode));

        this.qrCode = qrCode;
    }

    private AssignTokenAction(Parcel in) {
        super(in);
        // Must run after super(in) because writeToParcel writes qrCode after the superclass data;
        // the read order has to mirror the write order.
        qrCode = in.readString();
    }

    public String getQrCode() {
        return qrCode;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(qrCode);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AssignTokenAction> CREATOR = new Creator<AssignTokenAction>() {
        @Override
        public AssignTokenAction createFromParcel(Parcel source) {
            return new AssignTokenAction(source);
        }

        @Override
        public AssignTokenAction[] newArray(int size) {
            return new AssignTokenAction[size];
        }
    };
    
}
