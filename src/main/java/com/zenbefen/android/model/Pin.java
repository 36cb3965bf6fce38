/*
 * Represents a hardware pin by index and type, with a display name and a PWM flag, and can travel
 * through an Android Parcel or Java serialization. writeToParcel and the Parcel constructor must
 * handle fields in the same order: name, index, type ordinal (-1 for a null type), then the PWM
 * byte. An empty pin has a null type and index -1. Equality and hashing use only index and type.
 */
package com.zenbefen.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.enums.PinType;

import java.io.Serializable;

public final class Pin implements Parcelable, Serializable {

    public static final Creator<Pin> CREATOR = new Creator<Pin>() {
        @Override
        public Pin createFromParcel(Parcel in) {
            return new Pin(in);
        }

        @Override
        public Pin[] newArray(int size) {
            return new Pin[size];
        }
    };

    private static final String PIN_EMPTY = "PIN";

    private int index;
    private PinType type;
    private String name;

    private boolean isPWM;

    public Pin(int index, PinType type) {
        // The name is the type's code followed by the index, e.g. code X with index 5 gives "X5".
        this.name = String.valueOf(type.code) + String.valueOf(index);
        this.index = index;
        this.type = type;
        this.isPWM = false;
    }

    public Pin(String name, int index, PinType pinType, boolean pwm) {
        this.name = name;
        this.index = index;
        this.type = pinType;
        this.isPWM = pwm;
    }

    public Pin(Pin pin) {
        this.name = pin.name;
        this.index = pin.index;
        this.type = pin.type;
        this.isPWM = pin.isPWM;
    }

    private Pin() {
    }

    protected Pin(Parcel in) {
        name = in.readString();
        index = in.readInt();
        //a null type is stored as -1
        int tmpType = in.readInt();
        // Reads the ordinal written by writeToParcel, so PinType's constant order must match on
        // both sides.
        this.type = tmpType == -1 ? null : PinType.values()[tmpType];
        isPWM = in.readByte() != 0;
    }

    public static Pin createEmptyPin() {
        return new Pin(PIN_EMPTY, -1, null, false);
    }

    /**
     * Checks only the type, while isEmpty also treats a negative index as empty, so a typed pin
     * with index -1 passes both checks.
     */
    public static boolean isNotEmptyPin(Pin pin) {
        return pin != null && pin.getType() != null;
    }

    public static boolean isEmpty(Pin pin) {
        return pin == null || pin.getType() == null || pin.getIndex() < 0;
    }

    public int getIndex() {
        return index;
    }

    public String getName() {
        return name;
    }

    public PinType getType() {
        return type;
    }

    public boolean isPWM() {
        return isPWM;
    }

    @Override
    public String toString() {
        return "Pin{" +
                "name='" + name + '\'' +
                ", type=" + type +
                ", isPwmMode=" + isPWM +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Pin pin = (Pin) o;

        // Name and PWM flag are ignored, so pins differing only in those compare equal; hashCode
        // follows the same two fields.
        if (index != pin.index) return false;
        return type == pin.type;
    }

    @Override
    public int hashCode() {
        int result = index;
        result = 31 * result + (type != null ? type.hashCode() : 0);
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(name);
        out.writeInt(index);
        //a null type is stored as -1
        out.writeInt(type == null ? -1 : type.ordinal());
        out.writeByte((byte) (isPWM ? 1 : 0));
    }
}
