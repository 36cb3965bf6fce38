package com.zenbefen.android.model.widget;

/**
 * Marks the widgets whose colour may follow the value through the theme palette gradient instead
 * of one fixed colour.
 */
public interface GradientColorWidget {
}
