// Stand-in for MPAndroidChart's com.github.mikephil.charting.interfaces.datasets.ILineDataSet.
package com.github.mikephil.charting.interfaces.datasets;

import android.graphics.DashPathEffect;
import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IFillFormatter;

public interface ILineDataSet extends IDataSet<Entry> {

    LineDataSet.Mode getMode();

    float getCubicIntensity();

    float getCircleRadius();

    boolean isDrawCirclesEnabled();

    float getLineWidth();

    DashPathEffect getDashPathEffect();

    IFillFormatter getFillFormatter();

    int getFillColor();

    Drawable getFillDrawable();

    int getFillAlpha();

    boolean isDrawFilledEnabled();
}
