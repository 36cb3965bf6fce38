/*
 * Sends a hardware update that writes a device id into the virtual pin whose index is the device
 * selector id. The body is built once by ActionBodyBuilder in the constructor. Both ids are also
 * kept as fields and are parceled after the superclass data, selector id first and then device id.
 */
package com.zenbefen.android.model.protocol.action.widget;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.enums.PinType;
import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.action.ActionBodyBuilder;
import com.zenbefen.android.model.protocol.action.ProjectServerAction;

public class DeviceSelectorUpdateAction extends ProjectServerAction {

    public static final Parcelable.Creator<DeviceSelectorUpdateAction> CREATOR = new Parcelable.Creator<DeviceSelectorUpdateAction>() {
        @Override
        public DeviceSelectorUpdateAction createFromParcel(Parcel in) {
            return new DeviceSelectorUpdateAction(in);
        }

        @Override
        public DeviceSelectorUpdateAction[] newArray(int size) {
            return new DeviceSelectorUpdateAction[size];
        }
    };

    private int deviceSelectorId;
    private int deviceId;

    public DeviceSelectorUpdateAction(int projectId, int deviceSelectorId, int deviceId) {
        // Uses the generic HARDWARE action rather than a widget-specific code, because the
        // selector is addressed as a virtual pin.
        super(projectId, Action.HARDWARE);

        this.deviceSelectorId = deviceSelectorId;
        this.deviceId = deviceId;

        // The selector id doubles as the pin index and the device id is sent as text; for example,
        // selector 7 with device 3 updates virtual pin 7 to "3".
        setBody(ActionBodyBuilder
                .obtain()
                .projectId(projectId)
                .pinType(PinType.VIRTUAL)
                .update()
                .pinIndex(deviceSelectorId)
                .value(String.valueOf(deviceId))
                .build());
    }

    private DeviceSelectorUpdateAction(Parcel in) {
        super(in);
        // Reads the ids in the same order writeToParcel writes them. The body is not rebuilt here
        // from these fields.
        this.deviceSelectorId = in.readInt();
        this.deviceId = in.readInt();
    }

    public int getDeviceSelectorId() {
        return deviceSelectorId;
    }

    public int getDeviceId() {
        return deviceId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(deviceSelectorId);
        dest.writeInt(deviceId);
    }

}
