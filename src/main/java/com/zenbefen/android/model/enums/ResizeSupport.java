/*
 * Plain constants with no flags: BOTH is its own constant, not a combination of the other two.
 */
package com.zenbefen.android.model.enums;

/**
 * Directions in which a widget can be resized on the dashboard.
 */
public enum ResizeSupport {

    NONE,
    HORIZONTAL,
    VERTICAL,
    BOTH

}
