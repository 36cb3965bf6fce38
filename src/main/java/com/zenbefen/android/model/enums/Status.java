/*
 * Only two values; a missing status has no constant of its own.
 */
package com.zenbefen.android.model.enums;

/**
 * Device status as the server reports it.
 */
public enum Status {

    ONLINE,
    OFFLINE

}
