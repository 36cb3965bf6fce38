/*
 * Holds a map's user location color and marker color, both 0 unless assigned.
 */
package com.zenbefen.android.themes.styles.widgets;

import com.zenbefen.android.themes.styles.WidgetStyle;

public class MapStyle extends WidgetStyle {

    private int userLocationColor;
    private int markerColor;

    public int getUserLocationColor() {
        return userLocationColor;
    }

    public int getMarkerColor() {
        return markerColor;
    }
}
