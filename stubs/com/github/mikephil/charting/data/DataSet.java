// Stand-in for MPAndroidChart's com.github.mikephil.charting.data.DataSet (with its BaseDataSet
// part): a list of entries sorted by x, its value bounds, colour, label, axis and visibility.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;
import java.util.List;

public abstract class DataSet<T extends Entry> implements IDataSet<T> {

    /** Which entry getEntryIndex picks when no entry has exactly the asked x. */
    public enum Rounding {
        UP,
        DOWN,
        CLOSEST,
    }

    protected List<T> mValues;
    protected float mYMax = -Float.MAX_VALUE;
    protected float mYMin = Float.MAX_VALUE;
    protected float mXMax = -Float.MAX_VALUE;
    protected float mXMin = Float.MAX_VALUE;

    private String mLabel;
    /**
     * This stub keeps a single colour, while the library's data sets keep a list of colours, with
     * this value as its default first colour.
     */
    private int mColor = Color.rgb(140, 234, 255);
    private YAxis.AxisDependency mAxisDependency = YAxis.AxisDependency.LEFT;
    private boolean mVisible = true;
    private boolean mDrawValues = true;

    public DataSet(List<T> values, String label) {
        mLabel = label;
        mValues = values != null ? values : new ArrayList<T>();
        calcMinMax();
    }

    @Override
    public void calcMinMax() {
        mYMax = -Float.MAX_VALUE;
        mYMin = Float.MAX_VALUE;
        mXMax = -Float.MAX_VALUE;
        mXMin = Float.MAX_VALUE;
        for (T e : mValues) {
            calcMinMax(e);
        }
    }

    protected void calcMinMax(T e) {
        if (e == null) {
            return;
        }
        mXMin = Math.min(mXMin, e.getX());
        mXMax = Math.max(mXMax, e.getX());
        mYMin = Math.min(mYMin, e.getY());
        mYMax = Math.max(mYMax, e.getY());
    }

    public void notifyDataSetChanged() {
        calcMinMax();
    }

    @Override
    public int getEntryCount() {
        return mValues.size();
    }

    public List<T> getValues() {
        return mValues;
    }

    @Override
    public float getYMin() {
        return mYMin;
    }

    @Override
    public float getYMax() {
        return mYMax;
    }

    @Override
    public float getXMin() {
        return mXMin;
    }

    @Override
    public float getXMax() {
        return mXMax;
    }

    /** Adds the entry at its x position, so the list stays sorted by x. */
    public boolean addEntry(T e) {
        if (e == null) {
            return false;
        }
        calcMinMax(e);
        // The library's addEntry appends at the end of the list, but this stub inserts in x order,
        // as the library's addEntryOrdered does. For example, with x values 1, 3 and 5 and a new
        // entry at 2, i steps from 3 to 1 and the entry goes in at index 1, after any entries with
        // an equal or smaller x.
        int i = mValues.size();
        while (i > 0 && mValues.get(i - 1).getX() > e.getX()) {
            i--;
        }
        mValues.add(i, e);
        return true;
    }

    public boolean removeEntry(T e) {
        if (e == null) {
            return false;
        }
        boolean removed = mValues.remove(e);
        if (removed) {
            calcMinMax();
        }
        return removed;
    }

    @Override
    public T getEntryForIndex(int index) {
        return mValues.get(index);
    }

    @Override
    public T getEntryForXValue(float xValue, float closestToY, Rounding rounding) {
        int index = getEntryIndex(xValue, closestToY, rounding);
        if (index > -1) {
            return mValues.get(index);
        }
        return null;
    }

    /**
     * Binary search for the entry closest to xValue, moved up or down by the rounding when it does
     * not match exactly. Among entries with that same x, closestToY (unless NaN) picks the one
     * with the nearest y. Returns -1 for an empty set.
     */
    @Override
    public int getEntryIndex(float xValue, float closestToY, Rounding rounding) {
        if (mValues == null || mValues.isEmpty()) {
            return -1;
        }
        int low = 0;
        int high = mValues.size() - 1;
        int closest = high;
        while (low < high) {
            int m = (low + high) / 2;
            final float d1 = mValues.get(m).getX() - xValue;
            final float d2 = mValues.get(m + 1).getX() - xValue;
            final float ad1 = Math.abs(d1);
            final float ad2 = Math.abs(d2);
            if (ad2 < ad1) {
                // [m + 1] is closer to xValue
                low = m + 1;
            } else if (ad1 < ad2) {
                // [m] is closer to xValue
                high = m;
            } else {
                // same distance: go to the side of the value
                if (d1 >= 0.0) {
                    high = m;
                } else {
                    low = m + 1;
                }
            }
            closest = high;
        }

        float closestXValue = mValues.get(closest).getX();
        if (rounding == Rounding.UP) {
            if (closestXValue < xValue && closest < mValues.size() - 1) {
                ++closest;
            }
        } else if (rounding == Rounding.DOWN) {
            if (closestXValue > xValue && closest > 0) {
                --closest;
            }
        }

        if (!Float.isNaN(closestToY)) {
            closestXValue = mValues.get(closest).getX();
            while (closest > 0 && mValues.get(closest - 1).getX() == closestXValue) {
                closest -= 1;
            }
            float closestYValue = mValues.get(closest).getY();
            int closestYIndex = closest;
            while (true) {
                closest += 1;
                if (closest >= mValues.size()) {
                    break;
                }
                final Entry value = mValues.get(closest);
                if (value.getX() != closestXValue) {
                    break;
                }
                if (Math.abs(value.getY() - closestToY) < Math.abs(closestYValue - closestToY)) {
                    closestYValue = value.getY();
                    closestYIndex = closest;
                }
            }
            closest = closestYIndex;
        }
        return closest;
    }

    @Override
    public String getLabel() {
        return mLabel;
    }

    @Override
    public YAxis.AxisDependency getAxisDependency() {
        return mAxisDependency;
    }

    @Override
    public void setAxisDependency(YAxis.AxisDependency dependency) {
        mAxisDependency = dependency;
    }

    @Override
    public int getColor() {
        return mColor;
    }

    public void setColor(int color) {
        mColor = color;
    }

    /** The colour with its alpha replaced, 0..255. */
    public void setColor(int color, int alpha) {
        setColor(Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color)));
    }

    @Override
    public boolean isVisible() {
        return mVisible;
    }

    @Override
    public void setVisible(boolean visible) {
        mVisible = visible;
    }

    public void setDrawValues(boolean enabled) {
        mDrawValues = enabled;
    }

    @Override
    public boolean isDrawValuesEnabled() {
        return mDrawValues;
    }
}
