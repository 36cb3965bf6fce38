/*
 * Lists the four drawing styles of a data stream and gives every style the same legend icon.
 */
package com.zenbefen.android.model.widget.displays.supergraph;

import com.zenbefen.android.R;

/**
 * How a data stream is drawn: a line, a line filled down to the axis, bars, or a 0/1 step line
 * (BINARY). The constant names are the JSON values.
 */
public enum GraphType {

    LINE,
    FILLED_LINE,
    BAR,
    BINARY;

    /**
     * Legend icon of the stream. The theme has one graph icon, tinted with the stream colour.
     */
    public int getIconResId() {
        // Every constant returns this one resource, so adding a constant needs no change here.
        return R.drawable.ic_widget_graph;
    }

}
