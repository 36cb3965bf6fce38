package com.github.mikephil.charting.renderer.renderer;

import android.graphics.Canvas;

/**
 * A data renderer that can draw a single data set of its data on its own, so that a combined
 * renderer can interleave the data sets of several renderers in an order of its choosing instead
 * of drawing one renderer's sets after the other's.
 */
public interface CombinedOrderedRenderer {

    /**
     * Draws the data set at index in this renderer's own data (line sets for a line renderer, bar
     * sets for a bar renderer). A missing or hidden set draws nothing.
     */
    void drawDataSet(Canvas canvas, int index);
}
