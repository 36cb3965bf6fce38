package com.zenbefen.android.model.enums;

/**
 * Sections of the widget box; each WidgetType belongs to one.
 */
public enum WidgetGroup {

    CONTROLLERS,
    DISPLAYS,
    NOTIFICATIONS,
    INTERFACE,
    OTHER,
    SENSORS,
    DEVICE_MANAGEMENT

}
