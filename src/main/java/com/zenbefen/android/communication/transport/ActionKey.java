/*
 * Value key naming one pin of one device in one project by project id, device id, pin index and
 * pin type. Read and write actions on the same pin give equal keys, so the write throttler and the
 * BLE transport's latest-read table can find earlier entries for that pin.
 */
package com.zenbefen.android.communication.transport;

import com.zenbefen.android.model.enums.PinType;
import com.zenbefen.android.model.protocol.action.widget.ReadValueAction;
import com.zenbefen.android.model.protocol.action.widget.WriteValueAction;

public class ActionKey {
    private int projectId;
    private int deviceId;
    private int pinIndex;
    private PinType pinType;

    /**
     * Package-private, so only this package keys writes; the read constructor is public because
     * the BLE transport in a subpackage keys its queued reads.
     */
    ActionKey(WriteValueAction action) {
        this(action.getProjectId(), action.getDeviceId(), action.getPinIndex(), action.getPinType());
    }

    public ActionKey(ReadValueAction action) {
        this(action.getProjectId(), action.getDeviceId(), action.getPinIndex(), action.getPinType());
    }

    private ActionKey(int projectId, int deviceId, int pinIndex, PinType pinType) {
        this.projectId = projectId;
        this.deviceId = deviceId;
        this.pinIndex = pinIndex;
        this.pinType = pinType;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        ActionKey actionKey = (ActionKey) o;

        if (projectId != actionKey.projectId) {
            return false;
        }
        if (deviceId != actionKey.deviceId) {
            return false;
        }
        if (pinIndex != actionKey.pinIndex) {
            return false;
        }
        // Pin types are compared by reference, so two null pin types count as equal.
        return pinType == actionKey.pinType;
    }

    @Override
    public int hashCode() {
        // 31-multiplier hash over the same fields equals uses; project 1, device 0, pin 5 and a
        // null type give 31, then 966, then 29946.
        int result = projectId;
        result = 31 * result + deviceId;
        result = 31 * result + pinIndex;
        result = 31 * result + (pinType != null ? pinType.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "FastActionKey{" +
                "projectId=" + projectId +
                ", deviceId=" + deviceId +
                ", pinIndex=" + pinIndex +
                ", pinType=" + pinType +
                '}';
    }
}
