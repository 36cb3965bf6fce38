/*
 * Abstract base that only marks a class as a widget style; it adds no fields or behaviour.
 */
package com.zenbefen.android.themes.styles;

/**
 * Common parent of the per-widget styles that Gson fills from the theme JSON. It holds no fields
 * of its own, so each subclass reads only the keys it declares.
 */
public abstract class WidgetStyle {

    protected WidgetStyle() {
    }
}
