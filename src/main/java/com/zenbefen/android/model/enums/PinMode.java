/*
 * Two constants with no data; IN and OUT are the only directions.
 */
package com.zenbefen.android.model.enums;

/**
 * Data direction of a widget's pin: IN reads values from the hardware, OUT writes them.
 */
public enum PinMode {

    IN,
    OUT

}
