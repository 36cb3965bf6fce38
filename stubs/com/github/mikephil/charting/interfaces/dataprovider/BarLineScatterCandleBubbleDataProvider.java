// Stand-in for MPAndroidChart's
// com.github.mikephil.charting.interfaces.dataprovider.BarLineScatterCandleBubbleDataProvider: a
// chart with x/y axes, as its renderers see it.
package com.github.mikephil.charting.interfaces.dataprovider;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.utils.Transformer;

public interface BarLineScatterCandleBubbleDataProvider extends ChartInterface {

    Transformer getTransformer(YAxis.AxisDependency axis);

    boolean isInverted(YAxis.AxisDependency axis);

    float getLowestVisibleX();

    float getHighestVisibleX();
}
