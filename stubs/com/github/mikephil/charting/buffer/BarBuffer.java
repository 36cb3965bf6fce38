// Stand-in for MPAndroidChart's com.github.mikephil.charting.buffer.BarBuffer: turns a bar data set
// into left, top, right, bottom values (four floats per bar), ready for the transformer.
package com.github.mikephil.charting.buffer;

import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

public class BarBuffer {

    public float[] buffer;

    protected int index = 0;
    protected float phaseX = 1f;
    protected float phaseY = 1f;
    protected int mDataSetIndex = 0;
    protected int mDataSetCount = 1;
    protected boolean mContainsStacks = false;
    protected boolean mInverted = false;
    protected float mBarWidth = 1f;

    private int filled = 0;

    public BarBuffer(int size, int dataSetCount, boolean containsStacks) {
        buffer = new float[size];
        mDataSetCount = dataSetCount;
        mContainsStacks = containsStacks;
    }

    public void setPhases(float phaseX, float phaseY) {
        this.phaseX = phaseX;
        this.phaseY = phaseY;
    }

    public void setDataSet(int index) {
        mDataSetIndex = index;
    }

    public void setBarWidth(float barWidth) {
        mBarWidth = barWidth;
    }

    public void setInverted(boolean inverted) {
        mInverted = inverted;
    }

    /** Number of floats written by the last feed. */
    public int size() {
        // MPAndroidChart's BarBuffer returns buffer.length here instead.
        return filled;
    }

    private void addBar(float left, float top, float right, float bottom) {
        buffer[index++] = left;
        buffer[index++] = top;
        buffer[index++] = right;
        buffer[index++] = bottom;
    }

    /**
     * Stacked entries become one bar of their y value here; MPAndroidChart's BarBuffer splits them
     * into one rect per stack value when containsStacks is set.
     */
    public void feed(IBarDataSet data) {
        int count = (int) Math.ceil(data.getEntryCount() * phaseX);
        if (buffer.length < count * 4) {
            buffer = new float[count * 4];
        }
        index = 0;
        float barWidthHalf = mBarWidth / 2f;
        for (int i = 0; i < count; i++) {
            BarEntry e = data.getEntryForIndex(i);
            if (e == null) {
                continue;
            }
            float x = e.getX();
            float y = e.getY();
            float left = x - barWidthHalf;
            float right = x + barWidthHalf;
            float bottom;
            float top;
            if (mInverted) {
                bottom = y >= 0 ? y : 0;
                top = y <= 0 ? y : 0;
            } else {
                top = y >= 0 ? y : 0;
                bottom = y <= 0 ? y : 0;
            }
            // multiply the height of the rect with the phase
            if (top > 0) {
                top *= phaseY;
            } else {
                bottom *= phaseY;
            }
            addBar(left, top, right, bottom);
        }
        filled = index;
        index = 0;
    }
}
