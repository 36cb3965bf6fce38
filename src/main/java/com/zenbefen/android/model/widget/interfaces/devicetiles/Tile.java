/*
 * Links one device to one tile template and carries that tile's live pin data plus a runtime-only
 * online flag. Equality and hashing rest on the device and template ids alone, so two tiles for
 * the same pair match even when their pin data differs. onTargetModelChange keeps the pin's range
 * in step with a hardware model.
 */
package com.zenbefen.android.model.widget.interfaces.devicetiles;

import com.zenbefen.android.model.SplitPin;
import com.zenbefen.android.model.boards.HardwareModel;
import com.google.gson.annotations.SerializedName;

public class Tile {

    /**
     * real time tile data
     */
    @SerializedName("pin")
    private SplitPin splitPin = new SplitPin();

    private int deviceId;
    private int templateId;

    /**
     * Transient, so Gson neither writes nor reads it, and the copy constructor leaves it false.
     */
    private transient boolean online;

    public Tile() {
    }

    public Tile(int deviceId, int templateId) {
        this.deviceId = deviceId;
        this.templateId = templateId;
    }

    public Tile(Tile another) {
        this.deviceId = another.deviceId;
        this.templateId = another.templateId;

        this.splitPin = another.splitPin == null ? null : new SplitPin(another.splitPin);
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public int getDeviceId() {
        return deviceId;
    }

    public int getTemplateId() {
        return templateId;
    }

    public SplitPin getSplitPin() {
        return splitPin;
    }

    /**
     * Copies the model's range into the pin only when min or max differs, and returns whether it
     * did. Float.compare counts two NaN values as equal but 0.0 and -0.0 as different.
     */
    public boolean onTargetModelChange(HardwareModel model) {
        if (Float.compare(this.splitPin.getMin(), model.getArMin()) != 0 || Float.compare(this.splitPin.getMax(), model.getArMax()) != 0) {
            this.splitPin.setMin(model.getArMin());
            this.splitPin.setMax(model.getArMax());
            return true;
        }
        return false;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        Tile tile = (Tile) o;
        if (deviceId != tile.deviceId) {
            return false;
        }
        return templateId == tile.templateId;
    }

    @Override
    public int hashCode() {
        // For deviceId 2 and templateId 5 this yields 31 * 2 + 5 = 67.
        int result = deviceId;
        result = 31 * result + templateId;
        return result;
    }

    @Override
    public String toString() {
        return "Tile{" +
                "deviceId=" + deviceId +
                ", templateId=" + templateId +
                ", splitPin=" + splitPin +
                ", online=" + online +
                '}';
    }
}
