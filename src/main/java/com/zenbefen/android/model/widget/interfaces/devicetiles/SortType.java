/*
 * Five constants: CUSTOM keeps the user's own arrangement, and the other four each pair a sort key
 * with a direction.
 */
package com.zenbefen.android.model.widget.interfaces.devicetiles;

/**
 * Order of the tiles of a device tiles widget: as the user arranged them, by device name or by
 * template, ascending or descending. Stored as its name in JSON and passed as a Serializable
 * between screens.
 */
public enum SortType {

    CUSTOM,
    DEVICE_NAME_ASC,
    DEVICE_NAME_DESC,
    TEMPLATE_NAME_ASC,
    TEMPLATE_NAME_DESC

}
