/*
 * Pin kinds with one-letter codes, plus a reverse lookup from a letter to its kind.
 */
package com.zenbefen.android.model.enums;

/**
 * Kind of a hardware pin. The code is the one-letter mark used on the wire (e.g. "vw" for a
 * virtual-pin write) and in pins-storage keys ("1-0-v5").
 */
public enum PinType {

    DIGITAL('d'),
    ANALOG('a'),
    VIRTUAL('v');

    public final char code;

    PinType(char code) {
        this.code = code;
    }

    /**
     * Case-insensitive lookup of the mark letter; null when no pin type uses it.
     */
    public static PinType getPinTypeBasedOnChar(char pinTypeChar) {
        // The input is lowered first, so 'V' and 'v' both give VIRTUAL; the stored codes are all
        // lower-case.
        char lower = Character.toLowerCase(pinTypeChar);
        for (PinType pinType : values()) {
            if (pinType.code == lower) {
                return pinType;
            }
        }
        // Callers must handle null here, e.g. for 'x'.
        return null;
    }

}
