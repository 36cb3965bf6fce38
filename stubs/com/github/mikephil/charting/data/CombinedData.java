// Stand-in for MPAndroidChart's com.github.mikephil.charting.data.CombinedData: line and bar data in
// one chart. Its data sets are those of all parts, line sets first; a part's data index is its
// position in getAllData().
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;
import java.util.List;

public class CombinedData extends ChartData<IDataSet<? extends Entry>> {

    /**
     * This stub has only line and bar parts; the library's CombinedData also holds scatter, candle
     * and bubble data.
     */
    private LineData mLineData;
    private BarData mBarData;

    public CombinedData() {
        super();
    }

    public void setData(LineData data) {
        mLineData = data;
        notifyDataChanged();
    }

    public void setData(BarData data) {
        mBarData = data;
        notifyDataChanged();
    }

    public LineData getLineData() {
        return mLineData;
    }

    public BarData getBarData() {
        return mBarData;
    }

    public List<ChartData<?>> getAllData() {
        List<ChartData<?>> data = new ArrayList<>();
        if (mLineData != null) {
            data.add(mLineData);
        }
        if (mBarData != null) {
            data.add(mBarData);
        }
        return data;
    }

    public int getDataIndex(ChartData<?> data) {
        return getAllData().indexOf(data);
    }

    @Override
    public void notifyDataChanged() {
        if (mLineData != null) {
            mLineData.notifyDataChanged();
        }
        if (mBarData != null) {
            mBarData.notifyDataChanged();
        }
        calcMinMax();
    }

    @Override
    protected void calcMinMax() {
        mDataSets.clear();
        if (mLineData != null) {
            mDataSets.addAll(mLineData.getDataSets());
        }
        if (mBarData != null) {
            mDataSets.addAll(mBarData.getDataSets());
        }
        super.calcMinMax();
    }
}
