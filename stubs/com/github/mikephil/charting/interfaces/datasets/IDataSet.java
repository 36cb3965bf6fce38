// Stand-in for MPAndroidChart's com.github.mikephil.charting.interfaces.datasets.IDataSet: what the
// renderers and the chart read from any data set.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;

public interface IDataSet<T extends Entry> {

    float getYMin();

    float getYMax();

    float getXMin();

    float getXMax();

    int getEntryCount();

    void calcMinMax();

    T getEntryForIndex(int index);

    T getEntryForXValue(float xValue, float closestToY, DataSet.Rounding rounding);

    int getEntryIndex(float xValue, float closestToY, DataSet.Rounding rounding);

    String getLabel();

    YAxis.AxisDependency getAxisDependency();

    void setAxisDependency(YAxis.AxisDependency dependency);

    int getColor();

    boolean isVisible();

    void setVisible(boolean visible);

    boolean isDrawValuesEnabled();
}
