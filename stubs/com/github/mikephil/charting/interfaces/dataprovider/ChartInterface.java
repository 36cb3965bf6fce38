// Stand-in for MPAndroidChart's com.github.mikephil.charting.interfaces.dataprovider.ChartInterface.
package com.github.mikephil.charting.interfaces.dataprovider;

public interface ChartInterface {

    float getXChartMin();

    float getXChartMax();

    float getYChartMin();

    float getYChartMax();
}
