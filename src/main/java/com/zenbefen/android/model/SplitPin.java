/*
 * Stores one pin choice for a multi-pin widget: pin index, pin type, PWM flag, an optional range
 * mapping between min and max, a label and the last value. The pin counts as empty when the index
 * is negative or the type is null; the static helpers check this and also treat a null reference
 * as empty. setUiPin, setPin and reset change only the pin identity (and reset also the value), so
 * the label and range settings survive a pin change. Pins travel as Parcels in a fixed field
 * order, and equality depends only on the index and type.
 */
package com.zenbefen.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.enums.PinType;
import com.zenbefen.android.model.widget.OnePinWidget;

public class SplitPin implements Parcelable {

    public static final Creator<SplitPin> CREATOR = new Creator<SplitPin>() {
        @Override
        public SplitPin createFromParcel(Parcel in) {
            return new SplitPin(in);
        }

        @Override
        public SplitPin[] newArray(int size) {
            return new SplitPin[size];
        }
    };
    /**
     * -1 means no pin is chosen, matching the negative-index check in isEmpty.
     */
    private int pin = -1;
    private PinType pinType;
    private boolean pwmMode;
    private boolean rangeMappingOn;
    private String value;
    /**
     * Defaults give a 0..255 range when the range is never set.
     */
    private float min = 0;
    private float max = 255;
    private String label;

    /**
     * Exact complement of isEmpty: both agree on null, negative index and null type.
     */
    public static boolean isNotEmpty(SplitPin pin) {
        return pin != null && pin.getPinIndex() >= 0 && pin.getPinType() != null;
    }

    public static boolean isEmpty(SplitPin pin) {
        return pin == null || pin.getPinIndex() < 0 || pin.getPinType() == null;
    }

    public SplitPin() {
    }

    /**
     * Must read in the same order writeToParcel writes: pin, two flag bytes, type ordinal (-1 for
     * null), label, value, min, max.
     */
    protected SplitPin(Parcel in) {
        pin = in.readInt();
        pwmMode = in.readByte() != 0;
        rangeMappingOn = in.readByte() != 0;
        int readPinType = in.readInt();
        pinType = readPinType == -1 ? null : PinType.values()[readPinType];
        label = in.readString();
        value = in.readString();
        min = in.readFloat();
        max = in.readFloat();
    }

    /**
     * Copies everything except value, so the copy starts without a current value.
     */
    public SplitPin(SplitPin source) {
        label = source.label;

        min = source.min;
        max = source.max;
        rangeMappingOn = source.rangeMappingOn;
        pinType = source.pinType;
        pin = source.pin;
        pwmMode = source.pwmMode;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * Clears only the pin identity and value; label, min, max and range mapping keep their
     * settings.
     */
    public void reset() {
        pinType = null;
        pin = -1;
        pwmMode = false;
        value = null;
    }

    /**
     * A null UI pin goes through reset, so the stored value is cleared as well.
     */
    public void setUiPin(Pin uiPin) {
        if (uiPin == null) {
            reset();
        } else {
            pin = uiPin.getIndex();
            pinType = uiPin.getType();
            pwmMode = uiPin.isPWM();
        }
    }

    /**
     * Unlike setUiPin, a null widget leaves the stored value in place.
     */
    public void setPin(OnePinWidget widget) {
        if (widget == null) {
            pinType = null;
            pin = -1;
            pwmMode = false;
        } else {
            pin = widget.getPinIndex();
            pinType = widget.getPinType();
            pwmMode = widget.isPwmMode();
        }
    }

    public boolean isPwmMode() {
        return pwmMode;
    }

    public int getPinIndex() {
        return pin;
    }

    public boolean isRangeMappingOn() {
        return rangeMappingOn;
    }

    public void setRangeMappingOn(boolean on) {
        this.rangeMappingOn = on;
    }

    public PinType getPinType() {
        return pinType;
    }

    public void setPinType(PinType pinType) {
        this.pinType = pinType;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public float getMin() {
        return min;
    }

    public void setMin(float min) {
        this.min = min;
    }

    public float getMax() {
        return max;
    }

    public void setMax(float max) {
        this.max = max;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(pin);
        // Booleans go out as single bytes, 1 for true, and are read back as "not 0".
        dest.writeByte((byte) (pwmMode ? 1 : 0));
        dest.writeByte((byte) (rangeMappingOn ? 1 : 0));
        dest.writeInt(pinType == null ? -1 : pinType.ordinal());
        dest.writeString(label);
        dest.writeString(value);
        dest.writeFloat(min);
        dest.writeFloat(max);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        // Only index and type count, so two pins on the same index and type are equal even with
        // different labels, values or ranges.
        SplitPin splitPin = (SplitPin) o;

        if (pin != splitPin.pin) return false;
        return pinType == splitPin.pinType;

    }

    @Override
    public int hashCode() {
        // With a null type the hash is just the index: an unset pin (-1, null) hashes to -1.
        int result = pin;
        return pinType != null ? 31 * result + pinType.hashCode() : result;
    }
}
