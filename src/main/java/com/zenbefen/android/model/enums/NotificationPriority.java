/*
 * Three levels declared from low to high, so ordinal order follows priority.
 */
package com.zenbefen.android.model.enums;

/**
 * Push notification priority. The names are the lower-case JSON values.
 */
public enum NotificationPriority {

    low,
    normal,
    high

}
