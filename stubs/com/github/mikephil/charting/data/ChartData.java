// Stand-in for MPAndroidChart's com.github.mikephil.charting.data.ChartData: the data sets of one
// chart type and their combined value bounds, overall and per y axis.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;
import java.util.List;

public abstract class ChartData<T extends IDataSet<? extends Entry>> {

    protected float mYMax = -Float.MAX_VALUE;
    protected float mYMin = Float.MAX_VALUE;
    protected float mXMax = -Float.MAX_VALUE;
    protected float mXMin = Float.MAX_VALUE;
    protected float mLeftAxisMax = -Float.MAX_VALUE;
    protected float mLeftAxisMin = Float.MAX_VALUE;
    protected float mRightAxisMax = -Float.MAX_VALUE;
    protected float mRightAxisMin = Float.MAX_VALUE;

    protected List<T> mDataSets = new ArrayList<>();

    public void notifyDataChanged() {
        calcMinMax();
    }

    protected void calcMinMax() {
        mYMax = -Float.MAX_VALUE;
        mYMin = Float.MAX_VALUE;
        mXMax = -Float.MAX_VALUE;
        mXMin = Float.MAX_VALUE;
        mLeftAxisMax = -Float.MAX_VALUE;
        mLeftAxisMin = Float.MAX_VALUE;
        mRightAxisMax = -Float.MAX_VALUE;
        mRightAxisMin = Float.MAX_VALUE;
        for (T set : mDataSets) {
            calcMinMax(set);
        }
    }

    protected void calcMinMax(T d) {
        if (d.getEntryCount() == 0) {
            return;
        }
        mYMax = Math.max(mYMax, d.getYMax());
        mYMin = Math.min(mYMin, d.getYMin());
        mXMax = Math.max(mXMax, d.getXMax());
        mXMin = Math.min(mXMin, d.getXMin());
        if (d.getAxisDependency() == YAxis.AxisDependency.LEFT) {
            mLeftAxisMax = Math.max(mLeftAxisMax, d.getYMax());
            mLeftAxisMin = Math.min(mLeftAxisMin, d.getYMin());
        } else {
            mRightAxisMax = Math.max(mRightAxisMax, d.getYMax());
            mRightAxisMin = Math.min(mRightAxisMin, d.getYMin());
        }
    }

    public int getDataSetCount() {
        return mDataSets.size();
    }

    public float getYMin() {
        return mYMin;
    }

    public float getYMax() {
        return mYMax;
    }

    /** An axis without data sets of its own reports the other axis' bound. */
    public float getYMin(YAxis.AxisDependency axis) {
        if (axis == YAxis.AxisDependency.LEFT) {
            return mLeftAxisMin == Float.MAX_VALUE ? mRightAxisMin : mLeftAxisMin;
        }
        return mRightAxisMin == Float.MAX_VALUE ? mLeftAxisMin : mRightAxisMin;
    }

    public float getYMax(YAxis.AxisDependency axis) {
        if (axis == YAxis.AxisDependency.LEFT) {
            return mLeftAxisMax == -Float.MAX_VALUE ? mRightAxisMax : mLeftAxisMax;
        }
        return mRightAxisMax == -Float.MAX_VALUE ? mLeftAxisMax : mRightAxisMax;
    }

    public float getXMin() {
        return mXMin;
    }

    public float getXMax() {
        return mXMax;
    }

    public List<T> getDataSets() {
        return mDataSets;
    }

    /** Null for an index out of range. */
    public T getDataSetByIndex(int index) {
        if (index < 0 || index >= mDataSets.size()) {
            return null;
        }
        return mDataSets.get(index);
    }

    public void addDataSet(T d) {
        if (d == null) {
            return;
        }
        calcMinMax(d);
        mDataSets.add(d);
    }

    public boolean removeDataSet(T d) {
        if (d == null) {
            return false;
        }
        boolean removed = mDataSets.remove(d);
        if (removed) {
            calcMinMax();
        }
        return removed;
    }

    public boolean removeDataSet(int index) {
        if (index >= mDataSets.size() || index < 0) {
            return false;
        }
        return removeDataSet(mDataSets.get(index));
    }

    public int getIndexOfDataSet(T dataSet) {
        return mDataSets.indexOf(dataSet);
    }

    public int getEntryCount() {
        int count = 0;
        for (T set : mDataSets) {
            count += set.getEntryCount();
        }
        return count;
    }
}
