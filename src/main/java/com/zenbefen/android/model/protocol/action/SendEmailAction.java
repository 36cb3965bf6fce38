/*
 * Makes EMAIL actions for a project with one of three bodies: the project id alone, a project and
 * device pair, or a template request naming project, device and template. Only the
 * project-and-device form sets isDeviceTokenAction. That flag survives parcelling as an int
 * written after the project fields.
 */
package com.zenbefen.android.model.protocol.action;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.HardwareMessage;

public final class SendEmailAction extends ProjectServerAction {
    /**
     * Stays false for the project-only and template forms.
     */
    private boolean isDeviceTokenAction = false;

    private SendEmailAction(int projectId) {
        super(projectId, Action.EMAIL);

        // The body is the plain decimal id; for example project 12 gives "12".
        setBody(String.valueOf(projectId));
    }

    private SendEmailAction(int projectId, int deviceId) {
        super(projectId, Action.EMAIL);

        isDeviceTokenAction = true;

        setBody(HardwareMessage.create(projectId, deviceId));
    }

    private SendEmailAction(int projectId, int deviceId, int templateId) {
        super(projectId, Action.EMAIL);

        // The device is named here too, yet isDeviceTokenAction stays false.
        setBody(HardwareMessage.create("template", projectId, deviceId, templateId));
    }

    public static SendEmailAction newEmailProjectTokensAction(int projectId) {
        return new SendEmailAction(projectId);
    }

    public static SendEmailAction newEmailDeviceTokenAction(int projectId, int deviceId) {
        return new SendEmailAction(projectId, deviceId);
    }

    public static SendEmailAction newEmailTemplateIdAction(int projectId, int deviceId, int templateId) {
        return new SendEmailAction(projectId, deviceId, templateId);
    }

    public boolean isDeviceTokenAction() {
        return isDeviceTokenAction;
    }

    private SendEmailAction(Parcel in) {
        super(in);

        // Any value other than 1 reads back as false, matching the 1 or 0 written in
        // writeToParcel.
        isDeviceTokenAction = (in.readInt() == 1);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        dest.writeInt(isDeviceTokenAction ? 1 : 0);
    }

    //@formatter:off
    public static final Parcelable.Creator<SendEmailAction> CREATOR = new Parcelable.Creator<SendEmailAction>() {
        // Android rebuilds the action from a Parcel through this CREATOR, which calls the private
        // Parcel constructor.
        @Override
        public SendEmailAction createFromParcel(Parcel in) {
            return new SendEmailAction(in);
        }

        @Override
        public SendEmailAction[] newArray(int size) {
            return new SendEmailAction[size];
        }
    };
    //@formatter:on

}
