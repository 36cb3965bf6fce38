/*
 * Adds an int index to the library's limit line, set after construction; each instance starts at
 * limit value 0.
 */
package com.zenbefen.android.widget.dashboard.views.supergraph;

import com.github.mikephil.charting.components.LimitLine;

class SuperGraphLimitLine extends LimitLine {

    private int index;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    protected SuperGraphLimitLine() {
        super(0);
    }

}
